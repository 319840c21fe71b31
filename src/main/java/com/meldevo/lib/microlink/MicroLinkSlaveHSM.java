/*
 * Runs the slave end of a Microlink link as a QF hierarchical state machine with its own event
 * thread. The translator delivers rows as numbered signals, and the states answer with ACK, NAK,
 * stop or data rows. After a valid Row 0, the device descriptor blob is collected and parsed into
 * a usage map. Authentication is done when the descriptor marks data as locked, and then
 * MonitorState acknowledges rows and pushes periodic snapshots to the update client. Set messages
 * queued from other threads arrive as events and are written row by row in SendDataState, and each
 * echoed row is compared before the next is sent. A countdown timer restarted on good rows, plus a
 * watchdog thread that fires after a quiet second, drive the move to CommLostState; the
 * constructor blocks until the initial transition has run.
 */
package com.meldevo.lib.microlink;

import com.meldevo.components.MicrolinkSlave.Exceptions.CommunicationException;
import com.meldevo.components.MicrolinkSlave.stubs.SetResult;
import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.lib.microlink.interfaces.IMicroLinkSlaveClient;
import com.meldevo.lib.microlink.interfaces.IMicroLinkTranslator;
import com.meldevo.lib.microlink.interfaces.IMicrolinkUpdate;
import com.meldevo.util.CountdownTimer;
import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.ConversionException;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;
import com.meldevo.util.configservice.validation.IntRangeSetValidator;
import com.codingknights.qf.QActive;
import com.codingknights.qf.QEvent;
import com.codingknights.qf.QFJService;
import com.codingknights.qf.QState;
import com.codingknights.qf.QTimer;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  The MicroLinkSlaveHSM implements the slave side of the Microlink protocol as a
 *  hierarchical state machine.
 */
public class MicroLinkSlaveHSM extends QActive {
    private static final Logger theLogger = LogManager.getLogger(MicroLinkSlaveHSM.class);

    /**
     * Each handler returns one of these fields as its parent, and that builds the hierarchy.
     * ActiveState is the top, with InitState and MonitorState under it. CommLost, WaitForBlob and
     * Authenticate sit under InitState, the two authentication sub-states sit under Authenticate,
     * and SendData sits under Monitor. PendingShutdown hands only its pass-through signals to
     * ActiveState.
     */
    private QState theInitialState = new InitialState();
    private QState theActiveState = new ActiveState();
    private QState theInitState = new InitState();
    private QState theCommLostState = new CommLostState();
    private QState theWaitForBlobState = new WaitForBlobState();
    private QState theAuthenticateState = new AuthenticateState();
    private QState theAuthenticationSendState = new AuthenticationSendState();
    private QState theAuthenticationVerifyState = new AuthenticationVerifyState();
    private QState theMonitorState = new MonitorState();
    private QState theSendDataState = new SendDataState();
    private QState thePendingShutdownState = new PendingShutdownState();

    // put all supported Microlink versions here
    private static final int[] kSupportedMicrolinkVersions = {10, 20};

    /**
     * Priority and event queue length handed to start() in the constructor.
     */
    private final int kSlaveHSMPriority = 1;
    private final int kMaxSlaveHSMQueueLength  = 12;

    /**
     * Milliseconds per framework timer tick, read only by millisToTimerTicks to turn
     * kUpdateInterval into ticks.
     */
    private int theTimerTickDuration;
    /**
     * Set under this object's monitor by InitialState once the initial transition is done;
     * waitForActive loops on it.
     */
    private boolean theInitedFlag = false;
    private static final int kUpdateInterval = 1000; // ms

    /**
     * theAddResult is created at the end of the constructor and always marked successful.
     * theStopResult is replaced by each stopAndCleanup call before EXIT_HSM_SIG is published, so
     * ActiveState fills in the result of the current request.
     */
    private SetResult theAddResult;
    private SetResult theStopResult;

    private IMicroLinkTranslator theMicroLinkTranslator = null;

    /**
     * Armed with fireIn to post UPDATE_SIG (7) to this HSM after each update. It is disarmed when
     * MonitorState exits and when SendDataState is entered.
     */
    private QTimer theUpdateTimer;

    /**
     * Receives set messages enqueued by ActiveState on signal 10. SendDataState drains it one
     * message at a time, and every message still in it is failed when ActiveState exits.
     */
    private SetMessageQueue theSetMessageQueue;

    /**
     * Filled by DeviceDescriptorParser when the last blob row arrives, and looked up by key in
     * getUsage. It is null before the first parse and after a failed one.
     */
    private Map<String, Usage> theUsageMap = null;

    /**
     * theBlob accumulates every stored row. theCommState is the value sent with each update: 1 on
     * init and on CommLostState entry, 2 when lost comms are reported, and 3 on entering
     * MonitorState.
     */
    private IMicroLinkSlaveClient theUpdateClient;
    private Blob theBlob;
    private int theCommState;

    private CountdownTimer theNak2LostTimer;
    // Comms timeout in seconds. The timer is reset whenever a valid row is received; once it has
    // elapsed while NAKing, a COMM_RESET_SIG is published.
    private static int kNak2LostTimeout = 10; // default value is 10 seconds, unless PCBE says otherwise; see PCBESettingsListener
    /**
     * theInitResets must equal this value, before its increment, for WaitForBlobState to report
     * lost comms. theInitResets starts at -1, so the increment on entry brings it to 0.
     */
    private static int kInit2LostAttemptThreshold = 3;
    private int theInitResets = 0;

    /**
     * SendDataState resends a mismatched row while its retry count, before increment, is below
     * this. A row is therefore sent at most seven times: once, plus six retries.
     */
    private static final int kMaxRowUpdateAttempts = 6;

    /**
     * Counts COMM_RESET_SIG events handled in CommLostState; cleared whenever a Row 0 arrives.
     */
    private int theNumOfCommResets = 0;

    /**
     * theAuthFailCount is zeroed on entry to AuthenticateState and incremented per authentication
     * attempt. The flag is set on each WaitForBlobState entry and makes the next isDataLocked call
     * answer true without reading the descriptor.
     */
    private int theAuthFailCount = 0;
    private boolean theSimulatorAuthenticationRequiredHackFlag = true;

    // embedded class, runs a watchdog on this HSM
    private HsmWatchDog theHsmWatchDog;

    // Tracks the previous state transitioned to.  Used to smoothly log
    // state changes.
    QState thePreviousState;

    /**
     * Reads the comms timeout configuration, builds the NAK-to-lost timer, starts the HSM thread
     * and blocks until the initial transition has finished. The object is therefore already
     * running when construction returns. An InterruptedException from that wait is passed to the
     * caller.
     */
    public MicroLinkSlaveHSM(
            IMicroLinkTranslator theMicroLinkTranslator,
            QFJService service,
            int theTimerTickDuration,
            IMicroLinkSlaveClient theUpdateClient)
            throws InterruptedException {
        super(service);

        // The Retries key is read only so that PCBESettingsListener can report it later. It is
        // cleared from the configuration whether or not it parsed, and an unparsable value leaves
        // userRetries null.
        ConfigurationManager cm = ConfigurationService.getInstance().getConfigurationManager();
        Integer userRetries = null;
        if (cm.containsKey("LostComms", "Retries")) {
            try {
                userRetries = cm.getIntWrapper("LostComms", "Retries");
            }
            catch (ConversionException e) {
                theLogger.error("Ini file contains invalid Retries value.");
            }

            cm.clearProperty("LostComms", "Retries");
        }

        // A CommsTimeout accepted by the 10 to 600 validator replaces the static default; when
        // getInt yields null, the default is kept and an error logged. For example, an ini value
        // of 45 gives a 45 second timer.
        boolean commsTimeoutSet = false;
        try {
            if (cm.containsKey("LostComms", "CommsTimeout")) {
                IntRangeSetValidator iv = new IntRangeSetValidator();
                iv.add(10, 600);
                iv.setNullsAllowed(true);
                Integer commsTimeout = cm.getInt("LostComms", "CommsTimeout", iv);
                if (commsTimeout != null) {
                    kNak2LostTimeout = commsTimeout.intValue();
                    commsTimeoutSet = true;
                    theLogger.warn("Ini contains valid comms timeout value: {}", commsTimeout);
                } else {
                    theLogger.error("CommsTimeout value in ini is invalid (must be value between {} and {}). Using PowerChute Agent default value.", 10, 600);
                }
            }
        }
        catch(ConversionException e) {
            theLogger.error("Error retrieving CommsTimeout value from ini. Using PowerChute Agent default value.");
        }

        // Built after the ini lookup so that it uses the configured value. PCBESettingsListener
        // may later replace it with a 30 second timer.
        theNak2LostTimer = new CountdownTimer(kNak2LostTimeout, TimeUnit.SECONDS);

        // Only when the ini had no valid CommsTimeout does a background thread consult the PCBE
        // settings. That thread writes the chosen value back to the ini, so later starts take the
        // branch above instead.
        if (!commsTimeoutSet) {
            new Thread(new PCBESettingsListener(userRetries)).start();
        }

        this.theMicroLinkTranslator  = theMicroLinkTranslator;
        this.theTimerTickDuration    = theTimerTickDuration;
        this.theUpdateClient         = theUpdateClient;
        this.theBlob                 = new Blob();
        this.theCommState            = 1;
        theHsmWatchDog               = new HsmWatchDog();
        // The initial state is registered here and run once start() is called below.
        // thePreviousState is seeded with it so that the first change getSignal logs is away from
        // INITIAL.
        setInitialState(theInitialState);

        // Initialize previous state so we can detect changes in the state
        thePreviousState = theInitialState;

        if (theLogger.isDebugEnabled()) {
            theLogger.debug("Initializing MicroLinkSlaveHSM.");
        }

        // The update timer is registered with the service before start(), so MonitorState can arm
        // it as soon as it is entered.
        theUpdateTimer = new QTimer();
        service.scheduleTimer(theUpdateTimer);

        theSetMessageQueue = new SetMessageQueue();

        // start() launches the event thread. waitForActive then blocks until InitialState has
        // subscribed to signals 4 to 17 and made its transition, so events published after
        // construction reach the HSM.
        start(kSlaveHSMPriority, kMaxSlaveHSMQueueLength, "MicroLinkSlaveHSM");

        waitForActive();

        // Filled only after the HSM is active; waitForAdd simply reads it.
        theAddResult = new SetResult();

        theAddResult.setSuccessful(true);
    }

    /**
     * Loops on the flag rather than waiting once, so a wakeup before InitialState has set it just
     * waits again. If the initial transition throws, InitialState does not set the flag and this
     * wait does not return.
     */
    private synchronized void waitForActive() throws InterruptedException {
        while(!theInitedFlag) {
            wait();
        }
    }

    /**
     * Returns the result of adding this slave. The state machine has already
     * been started by the constructor.
     * @return true
     */
    public boolean waitForAdd()
            throws CommunicationException {
        // This method is bound to succeed, because the hsm itself is already
        // started.
        return theAddResult.wasSuccessful();
    }

    /**
     * Start the HSMs watchdog. It publishes a watchdog timeout signal to this HSM
     * when no activity has been seen for a second.
     */
    public void startHsmWatchDog() {
        // The constructor does not start this thread. Until this is called, no watchdog timeout
        // (16) is published, although getSignal still resets the watchdog timestamp.
        theHsmWatchDog.start();
    }

    /**
     * Returns whether Row 0 may start a blob download. theBlob is initialised from the row before
     * either check, whatever their outcome. The version is tested first, so a row with both an
     * unsupported version and no descriptor logs only the version message.
     */
    private boolean initBlobAndValidateRow0(Row0 row)
    {
        boolean valid = true;

        theBlob.init(row);

        // The descriptor must be present and the Microlink protocol version
        // must be acceptable.
        if (!isSupportedVersion(row.getMicroLinkVersion()))
        {
            theLogger.info("initBlobAndValidateRow0() - uL version not supported, returning false");
            valid = false;
        }
        else if (!row.isDescriptorPresent())
        {
            theLogger.info("initBlobAndValidateRow0() - no descriptor present, returning false");
            valid = false;
        }

        return valid;
    }

    /**
     * Checks the given version against kSupportedMicrolinkVersions.
     */
    private boolean isSupportedVersion(int version)
    {
        // Linear scan that stops at the first match. For example, 20 matches the second entry and
        // gives true, while 15 checks both entries and gives false.
        boolean supported = false;

        for (int index = 0; index < kSupportedMicrolinkVersions.length; index++)
        {
            if (version == kSupportedMicrolinkVersions[index])
            {
                supported = true;
                break;
            }
        }

        if (theLogger.isDebugEnabled()) theLogger.debug("Microlink version is supported: " + supported);

        return supported;
    }

    /**
     * Each send is paired with a read request so that the device's reply produces the next row
     * event. ACK, NAK and data rows all follow this pattern, while sendStop requests nothing.
     */
    private void sendRowAndRequestReadRow(MultiByteMessage message) {
        theMicroLinkTranslator.sendRow(message);
        theMicroLinkTranslator.doReadRow();
    }

    private void sendAckAndRequestReadRow() {
        theMicroLinkTranslator.sendAck();
        theMicroLinkTranslator.doReadRow();
    }

    private void sendNakAndRequestReadRow() {
        theMicroLinkTranslator.sendNak();
        theMicroLinkTranslator.doReadRow();
    }

    private void sendStop() {
        theMicroLinkTranslator.sendStop();
    }

    /**
     * Integer division truncates. With a 100 ms tick, 1000 ms becomes 10 ticks; with a 300 ms tick
     * it becomes 3 ticks, which is only 900 ms. theTimerTickDuration must be non-zero or the
     * division throws.
     */
    private int millisToTimerTicks(int millis) {
        return millis / theTimerTickDuration;
    }

    /**
     * Formats the text only when the given level is enabled, and logs at that level. With a null
     * msg, only the state name and decoded signal are written, in the form "MONITOR: <signal>".
     */
    private void log_debug(Level level, QState state, int signal, String msg) {
        if (theLogger.isEnabled(level))
        {
            if (msg == null) {
                theLogger.log(level, String.format("%s: %s", state, MicroLinkHSMSignals.decodeSignal(signal)));
            }
            else {
                theLogger.log(level, String.format("%s: %s - %s",
                        state, MicroLinkHSMSignals.decodeSignal(signal), msg));
            }
        }
    }

    /**
     * Every state handler calls this first. It maps a null event to -1 and logs a state change
     * whenever the framework's current state differs from the last one seen. Each signal of 4 or
     * more, except UPDATE_SIG, counts as activity and resets the watchdog, so periodic updates
     * alone do not keep it quiet.
     */
    private int getSignal(QEvent e, QState state) {
        int sig = -1;
        if (e != null) {
            sig = e.getSignal();
        }

        if ((theLogger.isTraceEnabled()) && (sig > 1)) {
            theLogger.trace(String.format("getSignal() - calling state: %s, current state: %s,  signal: %s",
                getHsmState(), state, MicroLinkHSMSignals.decodeSignal(sig)));
        }

        // Log state changes
        QState hsmState = getHsmState();
        if (!thePreviousState.equals(hsmState)) {
            theLogger.warn(String.format("State Change %s -> %s", thePreviousState, hsmState));
            thePreviousState = hsmState;
        }

        // Every signal from 4 on, except for UPDATE_SIG (7), counts as activity
        // and resets the watchdog.
        if ((sig >= 4) && (sig != 7)) {
            theHsmWatchDog.reset();
        }

        return sig;
    }

    private QState getHsmState() {
        return getQActiveState();
    }

    /**
     * Does not touch the queue directly. It publishes signal 10 carrying the message, and
     * ActiveState enqueues it on the HSM thread, so the queue is changed only by event handlers.
     * The message is written when MonitorState next receives a row.
     */
    public void queueMessage(MicroLinkSetMessage mlsm) {
        if (theLogger.isDebugEnabled()) {
            theLogger.debug("putting new message on work queue");
        }
        getQFJService().publish(new SendMessageEvent(10, mlsm));
    }

    /**
     * True while the current state is MonitorState or a state nested in it, such as SendDataState.
     */
    protected boolean isMonitoring() {
        return this.isIn(theMonitorState);
    }

    /**
     * Logs an error and returns null when the key is missing. Callers only assert non-null, so
     * with assertions disabled a missing usage shows up as a NullPointerException that their catch
     * blocks log. theUsageMap must already be set by a blob parse.
     */
    private Usage getUsage(String fetchKey) {
        Usage usage;

        usage = theUsageMap.get(fetchKey);

        if (usage == null) {
            theLogger.error(String.format("getUsage(%s) returned null. Check for missing " +
                "MicrolinkUsages in the UpsLink Series files", fetchKey));
        }
        else {
            theLogger.debug(String.format("getUsage(%s) returned %s", fetchKey, usage));
        }

        return usage;
    }

    /**
     * Publishes EXIT_HSM_SIG and waits for the stop result.
     * This method must be called from outside our HSMs event dispatching
     * thread, otherwise it will cause a deadlock.
     */
    public boolean stopAndCleanup() {
        // theStopResult is replaced before the event is published, so ActiveState's EXIT_HSM_SIG
        // handler fills in this call's result. A CommunicationException from reading it is logged
        // and reported as false.
        boolean success = false;

        theStopResult = new SetResult();

        try {
            // publish the EXIT_HSM_SIG event into the calling HSM.
            int EXIT_HSM_SIG = 6;
            theLogger.trace("About to publish EXIT_HSM_SIG");
            getQFJService().publish(new QEvent(EXIT_HSM_SIG));

            success = theStopResult.wasSuccessful();
        }
        catch (CommunicationException e) {
            theLogger.error(e.toString());
        }

        return success;
    }

    /**
     * Publishes signal 17, on which ActiveState moves to PendingShutdownState; from then on only
     * EXIT_HSM_SIG is acted on.
     */
    public void sendShutdownStartedSignal() {
        getQFJService().publish(new QEvent(17));
    }

    /**
     * Bundles a new Blob built from theBlob with the current usage map and comm state. theUsageMap
     * can still be null here, for example when CommLostState reports before any blob has been
     * parsed.
     */
    private IMicrolinkUpdate makeUpdate() {
        MicrolinkUpdate microlinkUpdate = new MicrolinkUpdate();
        microlinkUpdate.setValueSnapshot(new Blob(theBlob));
        microlinkUpdate.setUsagesMap(theUsageMap);
        microlinkUpdate.setCommState(theCommState);

        return microlinkUpdate;
    }

    private void sendUpdate() {
        IMicrolinkUpdate microlinkUpdate = makeUpdate();
        theUpdateClient.microlinkUpdate(microlinkUpdate);
    }

    /**
     * Sends an update now and schedules UPDATE_SIG (7) one kUpdateInterval later. MonitorState
     * answers that signal by calling this again, so updates repeat about once a second while
     * monitoring.
     */
    private void sendUpdateAndStartUpdateTimer() {
        theLogger.trace("sendUpdateAndStartUpdateTimer()");
        sendUpdate();
        // fire UPDATE_SIG (7) after the update interval
        theUpdateTimer.fireIn(this,
            7, MicroLinkSlaveHSM.this.millisToTimerTicks(MicroLinkSlaveHSM.kUpdateInterval));
    }

    /**
     * Called when a row is accepted, on every Row 0, on ActiveState entry, and from
     * PCBESettingsListener's thread. The NAK-to-lost timer therefore elapses only after
     * kNak2LostTimeout seconds with none of these.
     */
    private void resetNak2LostTimer() {
        theLogger.trace("resetNak2LostTimer()");
        theNak2LostTimer.reset();
    }

    /**
     * Using an InitialState as defined in the QF framework to initialize MicroLinkSlaveHSM.
     * Subscribes to the signals this HSM handles.
     */
    private final class InitialState implements QState {
        /**
         * The framework calls this with a null event for the initial transition, and any other
         * event is ignored. Subscribing to signals 4 to 17 before initTrans lets the HSM receive
         * every protocol signal published on the service, including those it publishes to itself.
         */
        public QState handle(QEvent e) {
            if (e == null) {

                theHsmWatchDog.reset();

                theLogger.trace("InitialState, event= " + e);

                // subscribe to all protocol signals (4 - 17)
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 4);
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 5);
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 6);
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 7);
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 8);
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 9);
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 10);
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 11);
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 12);
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 13);
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 14);
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 15);
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 16);
                getQFJService().subscribe(MicroLinkSlaveHSM.this, 17);
                try {
                    theCommState = 1;
                    // -1 because 1 will be added to theInitResets in WaitForBlobState
                    theInitResets = -1;

                    initTrans(theActiveState);

                    // Everything is initialized, release waitForActive().
                    synchronized (MicroLinkSlaveHSM.this) {
                        // Set and notified under the HSM's monitor, the same one waitForActive
                        // waits on, so the constructor cannot miss the wakeup.
                        theInitedFlag = true;
                        MicroLinkSlaveHSM.this.notifyAll();
                    }
                }
                catch (Exception except) {
                    // Reached if initTrans throws. The flag then stays false and the constructor
                    // keeps waiting.
                    theLogger.error("Exception creating MicroLinkTranslator. State remains in InitialState. " + except.toString());
                }
            }

            return null;
        }

        public String toString() {
            return "INITIAL";
        }
    }

    /**
     * Top state; handles the signals common to all other states.
     */
    private final class ActiveState implements QState {
        /**
         * Returning null marks a signal as handled, and unknown signals go to TOP. As the top
         * state, this supplies the fallback for every child. RCV_TO_SIG and signal 9 NAK until the
         * timer elapses and then publish COMM_RESET_SIG. A Row 0 starts a blob download from any
         * state that does not handle signal 8 itself. Set messages are queued whatever the current
         * state.
         */
        public QState handle(QEvent e) {
            int signal = getSignal(e, this);

            switch (signal) {
                // Entry restarts the NAK-to-lost timer before sending stop and then a NAK with a
                // read request. The first receive timeouts that follow therefore only NAK again.
                case 2: { // entry
                    log_debug(Level.DEBUG, this, signal, null);

                    resetNak2LostTimer();
                    sendStop();
                    sendNakAndRequestReadRow();
                }
                break;

                // Every message still queued when ActiveState is left is completed as failed with
                // code 2. The remaining size is logged after each dequeue.
                case 3: { // exit: fail all queued set messages
                    while (!theSetMessageQueue.isEmpty()) {
                        MicroLinkSetMessage mlsm = theSetMessageQueue.dequeue();
                        if (mlsm != null) {
                            mlsm.setSuccessful(false, 2);
                        }
                        // for statistics
                        log_debug(Level.WARN, this, signal, String.format("Set msg Q size: %d",
                            theSetMessageQueue.size()));
                    }
                }
                break;

                // Example with the default 10 second timer: each timeout within ten seconds of the
                // last good row sends another NAK. The first timeout after that publishes
                // COMM_RESET_SIG, which case 11 below or CommLostState handles.
                case 4: { // RCV_TO_SIG
                    if (!theNak2LostTimer.hasElapsed()) {
                        log_debug(Level.INFO, this, signal, "send NAK and Read Row");
                        sendNakAndRequestReadRow();
                    }
                    else {
                        log_debug(Level.INFO, this, signal,
                            "publish COMM_RESET_SIG - comms timeout timer has elapsed");

                        getQFJService().publish(new QEvent(11));
                    }
                }
                break;

                // A watchdog timeout resets comms directly here. MonitorState overrides this and
                // publishes RCV_TO_SIG instead, so while monitoring a quiet second first goes
                // through the NAK path.
                case 16: { // watchdog timeout
                    log_debug(Level.INFO, this, signal, "publish COMM_RESET_SIG");

                    getQFJService().publish(new QEvent(11));
                }
                break;

                // The order matters. The watchdog stops first so that it publishes nothing more,
                // stop is sent while the translator is still open, and the result is set last so
                // the waiting caller sees it only after stop(). Any exception marks the result
                // failed.
                case 6: { // EXIT_HSM_SIG
                    try {
                        // First stop the HSM watchdog thread
                        theHsmWatchDog.stopWatchdog();
                        sendStop();
                        theMicroLinkTranslator.term();
                        stop();
                        theStopResult.setSuccessful(true);
                    }
                    catch (Exception e1) {
                        theStopResult.setSuccessful(false);
                    }
                }
                break;

                // Row 0 clears the reset count and restarts the timer even when it then fails
                // validation. A valid Row 0 is ACKed and the blob download begins in
                // WaitForBlobState; an invalid one triggers COMM_RESET_SIG.
                case 8: { // Row 0 (UPS init) received
                    resetNak2LostTimer();

                    // reset # of comm resets
                    theNumOfCommResets = 0;

                    // cast to Row0 so that we can call getMicroLinkVersion()
                    Row0 row0 = (Row0) ((ReceiveRowEvent) e).getRow();

                    theLogger.info("ACTIVE:UPS init received");

                    if (theLogger.isDebugEnabled()) {
                        log_debug(Level.DEBUG, this, signal, MicroLinkTranslator.getPrintableRow(row0.getRow()));
                    }

                    if (initBlobAndValidateRow0(row0)) {
                        log_debug(Level.DEBUG, this, signal, "send ACK and Read Row");

                        sendAckAndRequestReadRow();

                        trans(theWaitForBlobState);
                    }
                    else {
                        theLogger.error("Failed to validiate Row 0.");
                        getQFJService().publish(new QEvent(11));
                    }
                }
                break;

                // Set messages are accepted in any state that passes signal 10 up to here; only
                // MonitorState's row handler decides when to write them.
                case 10: { // set message to queue
                    MicroLinkSetMessage mlsm = ((SendMessageEvent) e).getSetMessage();
                    theSetMessageQueue.enqueue(mlsm);
                    log_debug(Level.WARN, this, signal,
                        String.format("Set msg Q size: %d", theSetMessageQueue.size()));
                }
                break;

                // Moves to CommLostState. While already there, CommLostState handles signal 11
                // itself, so this case runs only from other states.
                case 11: { // COMM_RESET_SIG
                    log_debug(Level.DEBUG, this, signal, "trans to COMMS_LOST State");
                    trans(theCommLostState);

                }
                break;

                case 17: { // shutdown started
                    log_debug(Level.INFO, this, signal, "trans to PENDING_SHUTDOWN state");
                    trans(thePendingShutdownState);
                }
                break;

                // A plain row reaching the top state means no child expected data. It is NAKed
                // without restarting the timer, which keeps counting toward a comms reset.
                case 5: { // row received
                    Row row = ((ReceiveRowEvent) e).getRow();

                    if (theLogger.isTraceEnabled()) {
                        log_debug(Level.TRACE, this, signal, MicroLinkTranslator.getPrintableRow(row.getRow()));
                    }

                    log_debug(Level.DEBUG, this, signal, "send NAK and Read Row");
                    log_debug(Level.INFO, this, signal, "Not expecting UPS data");
                    sendNakAndRequestReadRow();
                }
                break;

                // Unlike signal 5, this checks the timer on every row, so a stream of such rows
                // still leads to COMM_RESET_SIG once kNak2LostTimeout has passed.
                case 9: { // row received, NAKed until the comms timeout elapses
                    Row row = ((ReceiveRowEvent) e).getRow();

                    if (theLogger.isTraceEnabled()) {
                        log_debug(Level.TRACE, this, signal, MicroLinkTranslator.getPrintableRow(row.getRow()));
                    }

                    if (!theNak2LostTimer.hasElapsed()) {
                        log_debug(Level.INFO, this, signal, "send NAK and Read Row");
                        sendNakAndRequestReadRow();
                    }
                    else {
                        log_debug(Level.INFO, this, signal,
                            "publish COMM_RESET_SIG - comms timeout timer has elapsed");
                        getQFJService().publish(new QEvent(11));
                    }
                }
                break;

                default:
                    return TOP;
            }

            return null;
        }

        public String toString() {
            return "ACTIVE";
        }
    }

    /**
     * Parent of the connection states; resets the comm state and init counter on entry.
     */
    private final class InitState implements QState {
        /**
         * Its entry resets the comm state and the init counter, so theInitResets starts over each
         * time InitState is entered from outside it, for example when a comms reset moves the HSM
         * from MonitorState to CommLostState. Signals it does not handle fall through to
         * ActiveState.
         */
        public QState handle(QEvent e) {
            int signal = getSignal(e, this);

            switch (signal) {
                case 3: { // exit
                }
                break;

                case 2: { // entry
                    theCommState = 1;

                    // -1 because 1 will be added to theInitResets in WaitForBlobState
                    theInitResets = -1;
                }
                break;

                // A watchdog timeout in any init substate resets comms at once, without the NAK
                // path that MonitorState uses.
                case 16: { // watchdog timeout
                    log_debug(Level.INFO, this, signal, "publish COMM_RESET_SIG");

                    getQFJService().publish(new QEvent(11));
                }
                break;

                default:
                    return theActiveState;
            }

            return null;
        }

        public String toString() {
            return "INIT";
        }
    }

    /**
     * Entered when communication is reset. Reports lost comms once the reset
     * count or the comms timeout is exceeded.
     */
    private final class CommLostState implements QState {
        /**
         * Entry publishes one COMM_RESET_SIG to itself, so entering this state counts as a reset.
         * Example with the default timer: the first two resets handled here are only logged, the
         * third sets comm state 2 and sends an update, and a reset after the timer has elapsed
         * reports at once. Each reset also sends stop and then a NAK with a read request.
         */
        public QState handle(QEvent e) {
            int signal = getSignal(e, this);

            switch (signal) {
                case 2: { // entry
                    log_debug(Level.DEBUG, this, signal, null);
                    theCommState = 1;
                    getQFJService().publish(new QEvent(11));
                }
                break;

                case 3: { // exit
                }
                break;

                case 11: { // COMM_RESET_SIG
                    log_debug(Level.INFO, this, signal, null);
                    // Post-increment: the comparison sees the count before it grows, so counts 0
                    // and 1 pass. Once reporting starts, later resets keep reporting until a Row 0
                    // clears the count.
                    if (theNumOfCommResets++ < 2 && !theNak2LostTimer.hasElapsed()) {
                        theLogger.info("NOT sending comms Lost signal, count = " + theNumOfCommResets);
                    }
                    else {
                        theCommState = 2;
                        sendUpdate();
                    }
                    sendStop();
                    sendNakAndRequestReadRow();
                }
                break;

                default:
                    return theInitState;
            }

            return null;
        }

        public String toString() {
            return "COMM_LOST";
        }
    }

    /**
     *  Receives the device descriptor blob row by row and parses it once the last
     *  row has arrived. After kInit2LostAttemptThreshold re-inits, lost comms are reported.
     */
    private final class WaitForBlobState implements QState {
        public QState handle(QEvent e) {
            int signal = getSignal(e, this);

            switch (signal) {
                case 3: { // exit
                }
                break;

                // Entry sets the authentication flag again and bumps the init counter; after
                // InitState's -1, the first entry brings the counter to 0.
                case 2: { // entry
                    theSimulatorAuthenticationRequiredHackFlag = true;
                    // increment reset counter
                    if (theInitResets++ == kInit2LostAttemptThreshold) {
                        log_debug(Level.INFO, this, signal, "Init Reset count exceeded");
                        theCommState = 2;
                        sendUpdate();
                    }
                }
                break;

                // Here a receive timeout resets comms at once instead of NAKing, so the blob
                // download does not wait for the NAK-to-lost timer.
                case 4: { // RCV_TO_SIG
                    log_debug(Level.INFO, this, signal, "publish COMM_RESET_SIG");

                    getQFJService().publish(new QEvent(11));
                }
                break;

                // Each blob row is stored, restarts the timer and is ACKed until the last one. The
                // last row triggers parsing instead of an ACK, and it is then answered by an
                // authentication row or by MonitorState's entry ACK.
                case 5: { // row received
                    resetNak2LostTimer();

                    Row row = ((ReceiveRowEvent) e).getRow();

                    theBlob.setRow(row);

                    if (theLogger.isDebugEnabled()) {
                        log_debug(Level.DEBUG, this, signal, MicroLinkTranslator.getPrintableRow(row.getRow()));
                    }

                    if (theBlob.isLastRow(row)) {
                        log_debug(Level.INFO, this, signal, "Last row(" + row.getRowNumber() + ") received - now parse the blob.");

                        // A null map means parsing failed. That case resets comms, and the next
                        // Row 0 starts the download again.
                        theUsageMap = new DeviceDescriptorParser().parse(theBlob);
                        if (theUsageMap != null) {
                            log_debug(Level.INFO, this, signal, "Blob has been parsed");
                            trans(theAuthenticationSendState);
                        }
                        else {
                            log_debug(Level.INFO, this, signal, "Blob parsing failed, publish COMM_RESET_SIG");
                            getQFJService().publish(new QEvent(11));
                        }
                    }
                    else {
                        if (theLogger.isDebugEnabled()) {
                            log_debug(Level.DEBUG, this, signal, String.format("ROW(%d) -> send ACK and Read Row", row.getRowNumber()));
                        }
                        sendAckAndRequestReadRow();
                    }
                }
                break;

                // A Row 0 during the download restarts it without leaving the state: the blob is
                // initialised again and, if valid, ACKed. Counting from 0 after entry, the fourth
                // such Row 0 finds 3, sets comm state 2 and sends an update. Later ones do not
                // report again because the count moves past 3.
                case 8: { // Row 0 (UPS init) received
                    resetNak2LostTimer();

                    // reset # of comm resets
                    theNumOfCommResets = 0;

                    // cast to Row0 so that we can call getMicroLinkVersion()
                    Row0 row0 = (Row0) ((ReceiveRowEvent) e).getRow();

                    theLogger.info("WAIT_FOR_BLOB:UPS init received");

                    if (theLogger.isDebugEnabled()) {
                        log_debug(Level.DEBUG, this, signal, MicroLinkTranslator.getPrintableRow(row0.getRow()));
                    }

                    if (initBlobAndValidateRow0(row0)) {
                        log_debug(Level.DEBUG, this, signal, "send ACK and Read Row");

                        sendAckAndRequestReadRow();
                        // increment reset counter
                        if (theInitResets++ == kInit2LostAttemptThreshold) {
                            log_debug(Level.INFO, this, signal, "Init Reset count exceeded");

                            theCommState = 2;
                            sendUpdate();
                        }
                    }
                    else {
                        theLogger.error("Failed to validiate Row 0.");
                        getQFJService().publish(new QEvent(11));
                    }
                }
                break;

                // Signal 9 rows are not NAKed here as ActiveState would NAK them; they end the
                // download with COMM_RESET_SIG.
                case 9: { // row received, not accepted here
                    Row row = ((ReceiveRowEvent) e).getRow();

                    if (theLogger.isTraceEnabled()) {
                        log_debug(Level.TRACE, this, signal, MicroLinkTranslator.getPrintableRow(row.getRow()));
                    }

                    log_debug(Level.INFO, this, signal, "publish COMM_RESET_SIG");
                    getQFJService().publish(new QEvent(11));
                }
                break;

                default:
                    return theInitState;
            }

            return null;
        }

        public String toString() {
            return "WAIT_FOR_BLOB";
        }
    }

    /**
     * Performs authentication and waits for success or failure.
     */
    private final class AuthenticateState implements QState {
        /**
         * Signal 13, published by AuthenticationSendState's entry, is handled here on behalf of
         * both children and leads to MonitorState. Everything else goes to InitState.
         */
        public QState handle(QEvent e) {
            int signal = getSignal(e, this);

            switch (signal) {
                case 3: { // exit
                }
                break;

                // Reset the authentication fail count when we enter this state
                case 2: {
                    theAuthFailCount = 0;
                }
                break;

                case 13: { // authentication succeeded
                    log_debug(Level.DEBUG, this, signal, "Authentication succeeded, enter monitoring state");
                    trans(theMonitorState);
                }
                break;

                default:
                    return theInitState;
            }

            return null;
        }

        public String toString() {
            return "AUTHENTICATE";
        }
    }

    /**
     * Sends the authentication row when the data is locked and checks the reply.
     */
    private final class AuthenticationSendState implements QState {
        /**
         * Attempts are counted with post-increment against this limit. After AuthenticateState
         * zeroes the count, counts 0 to 3 allow four authentication rows, and the fifth attempt
         * publishes COMM_RESET_SIG instead.
         */
        private final static int kMaxAuthenticationAttempts = 3;

        /**
         * Created by each calculateAndSendSVR call and used by the row handler to verify the
         * device's reply; it stays null until the first authentication row is built.
         */
        private MicroLinkAuthenticator theAuthenticator = null;

        public QState handle(QEvent e) {
            int signal = getSignal(e, this);

            switch (signal) {
                case 3: { // exit
                }
                break;

                // Entry decides the path. Locked data publishes 12 so that an authentication row
                // is sent; unlocked data publishes 13 so that AuthenticateState moves to
                // MonitorState. The state is entered again from AuthenticationVerifyState, so the
                // lock is checked after each exchange.
                case 2: { // entry
                    if (isDataLocked()) {
                        getQFJService().publish(new QEvent(12));
                    }
                    else {
                        getQFJService().publish(new QEvent(13));
                    }
                }
                break;

                // Rows other than the password row are ACKed while waiting. On the password row,
                // the authenticator verifies the blob: a match ACKs and moves to
                // AuthenticationVerifyState. A mismatch tries again with a fresh authentication
                // row until the attempt limit or a send failure publishes COMM_RESET_SIG.
                case 5: { // row received
                    resetNak2LostTimer();
                    Row row = ((ReceiveRowEvent) e).getRow();

                    theBlob.setRow(row);

                    if (theLogger.isDebugEnabled()) {
                        log_debug(Level.DEBUG, this, signal, MicroLinkTranslator.getPrintableRow(row.getRow()));
                    }

                    if (isPasswordRow(row)) {
                        if (theAuthenticator.verifyMVR(theBlob)) {
                            log_debug(Level.DEBUG, this, signal, "1) send ACK and Read Row");
                            sendAckAndRequestReadRow();
                            trans(theAuthenticationVerifyState);
                        }
                        else {
                            // The || short-circuits, so once the count is over the limit no new
                            // authentication row is built or sent.
                            if ((theAuthFailCount++) > kMaxAuthenticationAttempts ||
                                !calculateAndSendSVR()) {
                                if (theLogger.isDebugEnabled()) {
                                    log_debug(Level.DEBUG, this, signal, "Authentication failed, count = " + theAuthFailCount);
                                }
                                getQFJService().publish(new QEvent(11));

                            }
                        }
                    }
                    else {
                        log_debug(Level.DEBUG, this, signal, "2) send ACK and Read Row");
                        sendAckAndRequestReadRow();
                    }
                }
                break;

                // calculateAndSendSVR runs only while the count, before increment, is 3 or less. A
                // false return from it also resets comms.
                case 12: { // authentication required
                    if ((theAuthFailCount++) > kMaxAuthenticationAttempts ||
                        !calculateAndSendSVR()) {
                        if (theLogger.isDebugEnabled()) {
                            log_debug(Level.DEBUG, this, signal, "Authentication failed, count = " + theAuthFailCount);
                        }
                        getQFJService().publish(new QEvent(11));
                    }
                }
                break;

                default:
                    return theAuthenticateState;
            }

            return null;
        }

        public String toString() {
            return "AUTHENTICATION_SEND";
        }

        /**
         * Reads the descriptor chars of one usage and treats bit 0 of the second char as the
         * unlock bit. For example, 0x02 gives 0x02 & 1 = 0, so the data is locked, while 0x03
         * gives 1, so it is unlocked. Any exception, such as a missing usage or a descriptor
         * shorter than two chars, is logged and leaves the default of true.
         */
        private boolean isDataLocked() {
            boolean dataLocked = true; //obstinate default
            final int kLockedDataBitMask = 1;

            // The first check after entering WaitForBlobState always reports
            // locked data, forcing an authentication.
            if (theSimulatorAuthenticationRequiredHackFlag) {
                theSimulatorAuthenticationRequiredHackFlag = false;
                return true;
            }

            try {
                Usage usage = getUsage("2:4.8.9");
                assert usage != null;

                char[] desc = theBlob.copyDeviceDescriptorCharArray(usage.getOffset(), usage.getSize());
                assert desc != null;

                if (theLogger.isDebugEnabled()) {
                    theLogger.debug(String.format("ASU details:\n%s", usage.printUsageDetails()));
                    theLogger.debug(String.format("AS: %s",
                        MicroLinkTranslator.getPrintableRow(desc)));
                }

                dataLocked = (desc[1] & kLockedDataBitMask) == 0
                ;
                if (theLogger.isDebugEnabled()) {
                    theLogger.debug("Data is locked = " + dataLocked);
                }

            }
            catch (Exception e) {
                theLogger.error(e.toString());
            }

            // on error the locked default is kept
            return dataLocked;
        }

        /**
         * Compares the row number with the row recorded for one usage. If the lookup fails, the
         * number stays -1, the row is not treated as the password row, and it is simply ACKed.
         */
        private boolean isPasswordRow(Row row) {
            final int kInvalidRow = 0;  // can't send row # 0 anyway
            int passwordRowNumber = -1;

            try {
                Usage usage = getUsage("2:4.8.6");
                assert usage != null;
                passwordRowNumber = usage.getRowNumber();

                if (theLogger.isDebugEnabled()) {
                    theLogger.debug(String.format("IPR Row# = %d, detail:\n%s",
                        passwordRowNumber, usage.printUsageDetails()));
                }
            }
            catch (Exception e) {
                theLogger.error(e);
            }

            boolean ipw = (row.getRowNumber() == passwordRowNumber);

            if (theLogger.isDebugEnabled()) {
                theLogger.debug(String.format("IPW: %b", ipw));
            }

            return ipw;
        }

        /**
         * Looks up three usages, builds a new authenticator from them and the current blob, then
         * sends its message and requests a read. It returns true only when every step completed
         * without an exception. A missing usage or a failed build is logged and gives false, which
         * the callers turn into COMM_RESET_SIG.
         */
        private boolean calculateAndSendSVR() {
            boolean success = false;

            try {
                Usage usage = getUsage("2:4.8.6");
                assert usage != null;

                Usage ipwUsage = getUsage("2:4.8.5");
                assert ipwUsage != null;

                Usage mvrUsage = getUsage("2:4.9.40");
                assert mvrUsage != null;

                theAuthenticator = new MicroLinkAuthenticator(usage, ipwUsage, mvrUsage, theBlob);

                MultiByteMessage message = theAuthenticator.getMessage();
                assert message != null;

                if (theLogger.isDebugEnabled()) {
                    theLogger.debug("sending: " + MicroLinkTranslator.getPrintableRow(message.getMessage()));
                }

                sendRowAndRequestReadRow(message);

                success = true;
            }
            catch (Exception e) {
                theLogger.error(e);
            }

            return success;
        }
    }


    /**
     * wait for row of data and verify message
     */
    private final class AuthenticationVerifyState implements QState {
        /**
         * Collects the rows that follow an accepted password row, ACKing each, until the blob's
         * last row arrives. AuthenticationSendState is then entered again, and its entry rereads
         * the lock bit. Other signals go up to AuthenticateState and then InitState.
         */
        public QState handle(QEvent e) {
            int signal = getSignal(e, this);

            switch (signal) {
                case 2: { // entry
                }
                break;

                case 3: { // exit
                }
                break;

                case 5: { // row received
                    resetNak2LostTimer();
                    Row row = ((ReceiveRowEvent) e).getRow();

                    theBlob.setRow(row);

                    if (theLogger.isDebugEnabled()) {
                        log_debug(Level.DEBUG, this, signal, MicroLinkTranslator.getPrintableRow(row.getRow()));
                    }

                    if (theBlob.isLastRow(row)) {
                        log_debug(Level.TRACE, this, signal, "trans to AUTH_SEND state");
                        trans(theAuthenticationSendState);
                    }
                    else {
                        log_debug(Level.TRACE, this, signal, "send ACK and Read Row");
                        sendAckAndRequestReadRow();
                    }
                }
                break;

                default:
                    return theAuthenticateState;
            }

            return null;
        }

        public String toString() {
            return "AUTHENTICATION_VERIFY";
        }
    }

    /**
     * Normal operating state: each row from the device is stored in the blob and ACKed, unless a
     * set message is waiting, in which case MESSAGE_TO_SEND_SIG leads to SendDataState. Entry sets
     * comm state 3 and starts periodic updates, and exit disarms the update timer.
     */
    private final class MonitorState implements QState {

        public QState handle(QEvent e) {
            int signal = getSignal(e, this);

            switch (signal) {
                case 2: { // entry
                    log_debug(Level.TRACE, this, signal, "Q_ENTRY_SIG");

                    theCommState = 3;

                    sendUpdateAndStartUpdateTimer();

                    sendAckAndRequestReadRow();
                }
                break;

                case 3: { // exit
                    theUpdateTimer.disarm();
                }
                break;

                case 7: { // UPDATE_SIG
                    log_debug(Level.TRACE, this, signal, "handled by UPDATE_SIG");

                    sendUpdateAndStartUpdateTimer();
                }
                break;

                // Unlike its parents, this state turns a watchdog timeout into RCV_TO_SIG.
                // ActiveState answers that with a NAK while the timer has time left and with
                // COMM_RESET_SIG afterwards.
                case 16: { // watchdog timeout
                    log_debug(Level.INFO, this, signal, "publish RCV_TO_SIG");

                    getQFJService().publish(new QEvent(4));
                }
                break;

                case 5: { // row received
                    resetNak2LostTimer();
                    Row row = ((ReceiveRowEvent) e).getRow();

                    theBlob.setRow(row);

                    if (theLogger.isTraceEnabled()) {
                        log_debug(Level.TRACE, this, signal, MicroLinkTranslator.getPrintableRow(row.getRow()));
                    }

                    // When a message is waiting, the row is not ACKed here; SendDataState's entry
                    // answers it with the first data row instead.
                    if (theSetMessageQueue.isEmpty()) {
                        log_debug(Level.TRACE, this, signal, "send ACK and Read Row");
                        sendAckAndRequestReadRow();
                    }
                    else {
                        log_debug(Level.TRACE, this, signal, "publish MESSAGE_TO_SEND_SIG");

                        getQFJService().publish(new QEvent(14));
                    }
                }
                break;

                case 14: { // MESSAGE_TO_SEND_SIG
                    log_debug(Level.TRACE, this, signal, "trans to SEND_DATA state");
                    trans(theSendDataState);
                }
                break;

                default:
                    return theActiveState;
            }

            return null;
        }

        public String toString() {
            return "MONITOR";
        }
    }

    /**
     * For the sending and verifying the data in a message. Sending and receiving rows will be managed in here.
     * The sending is completed when either there is no more data to send or we have no more retries to send the message.
     */
    private final class SendDataState implements QState {
        /**
         * These fields hold the message being written, its current row, and the mismatch count for
         * that row. The count is reset on entry and after each match.
         */
        private MicroLinkSetMessage theMicroLinkSetMessage = null;
        private MultiByteMessage theMultiByteMessage = null;
        private int theRetriesCount = 0;

        public QState handle(QEvent e) {
            int signal = getSignal(e, this);

            switch (signal) {
                // Entry stops periodic updates while writing, takes the next queued message and
                // sends its first row. An empty queue, or a message with no rows, publishes
                // MESSAGE_SENT_SIG and ACKs, so the state returns to MonitorState at once; a
                // message with no rows counts as a success.
                case 2: { // entry
                    theUpdateTimer.disarm();

                    log_debug(Level.WARN, this, signal, String.format("Set msg Q size: %d",
                        theSetMessageQueue.size()));

                    theRetriesCount = 0;

                    theMicroLinkSetMessage = theSetMessageQueue.dequeue();

                    if (theMicroLinkSetMessage != null) {
                        if (theMicroLinkSetMessage.hasNextMessage()) {
                            theMultiByteMessage = theMicroLinkSetMessage.getNextMessage();

                            if (theLogger.isDebugEnabled()) {
                                log_debug(Level.DEBUG, this, signal,
                                    String.format("Send Row (%s) and Read", MicroLinkTranslator.getPrintableRow(theMultiByteMessage.getMessage())));
                            }
                            sendRowAndRequestReadRow(theMultiByteMessage);
                        }
                        else {
                            log_debug(Level.DEBUG, this, signal, "No Next Message in uLSetMsg," +
                                " publish MESSAGE_SENT_SIG and send ACK and Read Row");
                            theMicroLinkSetMessage.setSuccessful(true, 0);
                            getQFJService().publish(new QEvent(15));
                            sendAckAndRequestReadRow();
                        }
                    }
                    else {
                        log_debug(Level.DEBUG, this, signal, "No uLSetMsg in Q,"
                            + " publish MESSAGE_SENT_SIG and send ACK and Read Row");
                        getQFJService().publish(new QEvent(15));
                        sendAckAndRequestReadRow();
                    }
                }
                break;

                // A message left unfinished, for example when a comms reset moves the HSM to
                // CommLostState in mid-write, fails with code 1. Updates resume here because entry
                // disarmed the timer.
                case 3: { // exit
                    if ((theMicroLinkSetMessage != null) && !theMicroLinkSetMessage.isDone()) {
                        theMicroLinkSetMessage.setSuccessful(false, 1);
                    }

                    sendUpdateAndStartUpdateTimer();
                }
                break;

                // Each reply row is compared with the row just sent. A match moves on to the next
                // row or, after the last, marks success; a mismatch resends the same row. With
                // kMaxRowUpdateAttempts at 6, mismatches at counts 0 to 5 resend, and the seventh
                // consecutive mismatch fails the message with code 3. A match clears the count, so
                // the limit applies per row.
                case 5: { // row received
                    resetNak2LostTimer();
                    Row row = ((ReceiveRowEvent) e).getRow();

                    theBlob.setRow(row);

                    if (theLogger.isDebugEnabled()) {
                        log_debug(Level.DEBUG, this, signal, MicroLinkTranslator.getPrintableRow(row.getRow()));
                    }
                    if (theMultiByteMessage.compare(row)) {
                        // reset the retry count because of the success.
                        theRetriesCount = 0;
                        log_debug(Level.DEBUG, this, signal, "Sent row and received row match.");
                        // Rows match, we're done unless there are more in the set
                        if (theMicroLinkSetMessage.hasNextMessage()) {
                            // not the last message in the message set, send the next
                            theMultiByteMessage = theMicroLinkSetMessage.getNextMessage();

                            if (theLogger.isDebugEnabled()) {
                                log_debug(Level.DEBUG, this, signal,
                                    String.format("Send Row (%s) and Read", MicroLinkTranslator.getPrintableRow(theMultiByteMessage.getMessage())));
                            }
                            sendRowAndRequestReadRow(theMultiByteMessage);
                        }
                        else {
                            log_debug(Level.DEBUG, this, signal, "No Next Message in uLSetMsg, publish MESSAGE_SENT_SIG and " +
                                "send ACK and Read Row");
                            theMicroLinkSetMessage.setSuccessful(true, 0);
                            getQFJService().publish(new QEvent(15));
                            sendAckAndRequestReadRow();
                        }
                    }
                    else {
                        theLogger.debug("*************Didnt read the row that was sent:" + theRetriesCount + " got:" +
                            row.getRowNumber());
                        if (theLogger.isDebugEnabled()) {
                            log_debug(Level.DEBUG, this, signal, "unable to set the following message:" +
                                MicroLinkTranslator.getPrintableRow(theMultiByteMessage.getMessage()));
                        }

                        if (theRetriesCount++ < kMaxRowUpdateAttempts) {
                            // rows didn't match, try and set the message again
                            if (theLogger.isDebugEnabled()) {
                                log_debug(Level.DEBUG, this, signal, String.format("trying to set the message again(%d)",
                                    theRetriesCount));
                                log_debug(Level.DEBUG, this, signal,
                                    String.format("Send Row (%s) and Read", MicroLinkTranslator.getPrintableRow(theMultiByteMessage.getMessage())));
                            }
                            sendRowAndRequestReadRow(theMultiByteMessage);
                        }
                        else {
                            // retries exhausted, the message has failed
                            theLogger.debug("Msg_Sent set failed");
                            log_debug(Level.DEBUG, this, signal, "publish MESSAGE_SENT_SIG and send ACK and Read Row");
                            theMicroLinkSetMessage.setSuccessful(false, 3);
                            getQFJService().publish(new QEvent(15));
                            sendAckAndRequestReadRow();
                        }
                    }
                }
                break;

                // Returns to MonitorState. This state's exit sends an update and arms the update
                // timer again.
                case 15: { // MESSAGE_SENT_SIG
                    log_debug(Level.DEBUG, this, signal, "trans to MONITOR state");
                    trans(theMonitorState);
                }
                break;

                // UPDATE_SIG is dropped while writing, because exit sends the next update and
                // rearms the timer.
                case 7: // UPDATE_SIG
                case 14: // MESSAGE_TO_SEND_SIG: the queue is being sent; a second one must not abort the message in flight
                    break;

                default:
                    return theMonitorState;
            }

            return null;
        }

        public String toString() {
            return "SEND_DATA";
        }
    }

    /**
     * Entered on shutdown started (17). Signals of 1 or below, including the -1 that getSignal
     * gives for a null event, and EXIT_HSM_SIG are passed to ActiveState. Every other signal is
     * consumed, so rows, timeouts and resets are ignored, and set messages published now are not
     * enqueued.
     */
    private final class PendingShutdownState implements QState {
        public QState handle(QEvent e) {
            int signal = getSignal(e, this);

            // Swallow all events until EXIT_HSM_SIG (6), which is passed on to
            // the active state so that shut down can actually occur.
            if (signal <= 1 ||
                signal == 6) {
                return theActiveState;
            }
            else {
                return null;
            }
        }

        public String toString() {
            return "PENDING_SHUTDOWN";
        }
    }

    /**
     * Determines the kNak2LostTimeout value, as set by the PCBE, that we should use for this environment and saves the
     * value to the configuration file.
     */
    private final class PCBESettingsListener implements Runnable {
        /**
         * Retries value read from the ini by the constructor, or null when it was absent or
         * unparsable.
         */
        Integer userRetries;

        public PCBESettingsListener(Integer userRetries) {
            this.userRetries = userRetries;
        }

        /**
         * Polls the data model registry every 500 ms until the PCBE settings are registered,
         * restarting the NAK-to-lost timer each time so comms are not declared lost while waiting.
         * Once the settings are available, OEM installations switch to a 30 second timeout, and
         * the chosen value is written to the ini in both cases. A DataModelException skips the
         * rest of the try block. The loop ends once the settings are non-null, whatever happened
         * inside.
         */
        public void run() {
            IPCBESettings pcbeSettings;
            do {
                pcbeSettings = (IPCBESettings)DataModelRegistry.getDataModel(IPCBESettings.class);

                if (pcbeSettings != null) {
                    try {
                        if (pcbeSettings.isOEM()) {
                            kNak2LostTimeout = 30;
                            // A new timer replaces the one built in the constructor, so the longer
                            // timeout applies to the checks made after this point.
                            theNak2LostTimer = new CountdownTimer(kNak2LostTimeout, TimeUnit.SECONDS);
                            theLogger.debug("PCBESettingsListener - OEM installation; using OEM default comms timeout value");
                        }
                        else {
                            theLogger.debug("PCBESettingsListener - not OEM installation; using default comms timeout value");
                        }

                        //default value or OEM value is written to the config file.
                        ConfigurationManager cm = ConfigurationService.getInstance().getConfigurationManager();
                        cm.setProperty("LostComms", "CommsTimeout", kNak2LostTimeout);
                        theLogger.warn("PCBESettingsListener - adding CommsTimeout = {} seconds to ini file", kNak2LostTimeout);

                        // The Retries value has already been removed from the ini file;
                        // report it if it differed from the default of 3.
                        if ((userRetries != null) && (userRetries.intValue() != 3)) {
                            // A Retries value of 3 is dropped without a message. Any other value,
                            // for example 5, is logged and recorded in the event log together with
                            // the new timeout.
                            theLogger.warn("PCBESettingsListener - Retries value of {} was replaced with CommsTimeout value of {} in ini file",
                                userRetries, kNak2LostTimeout);
                            IEventGenerator eventGenerator = (IEventGenerator)DataModelRegistry.getDataModel(IEventGenerator.class);
                            if (eventGenerator != null) {
                                eventGenerator.logText("ConfigFile.RetriesDeleted", new Object[]{userRetries, kNak2LostTimeout});
                            }
                            else {
                                theLogger.error("PCBESettingsListner - theEventGenerator is null; could not write message to event log");
                            }
                        }
                    }
                    catch (DataModelException e) {
                        theLogger.info("PCBESettingsListener - Could not determine if OEM installation; using default comms timeout value");
                    }
                }
                else {
                    theLogger.debug("PCBESettingsListener - pcbeSettings is null; using default comms timeout value");

                    // Restart the Comms Timer to avoid a Comms Lost situation;
                    // the comms timer may time out before accessing DM.
                    resetNak2LostTimer();

                    try {
                        TimeUnit.MILLISECONDS.sleep(500);
                    }
                    catch (InterruptedException ie) {
                        theLogger.warn("PCBESettingsListener - ignoring InterruptedException", ie);
                    }
                }

            }
            while (pcbeSettings == null);
        }
    }

    /**
     * Daemon thread that checks every 10 ms how long ago activity was last recorded, and publishes
     * a watchdog timeout (16) once that exceeds 1000 ms. Example: after a reset at t=0, a check at
     * exactly 1000 finds 1000 > 1000 false, and a check near 1010 publishes and moves the
     * timestamp to then. A silent HSM therefore gets about one timeout per second. The lock keeps
     * reset from landing between the comparison and the timestamp update.
     */
    private class HsmWatchDog extends Thread {

        // How often we will check the watchdog timer
        private final static int kWatchDogTimeCheckInterval = 10;
        // Number of milliseconds before we will trigger a timeout
        private final static int kWatchDogTimeOut = 1000;
        // Lock around the timestamp
        private ReentrantLock theTimeStampLock = new ReentrantLock();
        // Holds the last timestamp of the Watchdog
        private long theTimeStamp = System.currentTimeMillis();
        // Allows us to flag when the Watchdog is stopped.
        private boolean isStopped = false;

        public HsmWatchDog() {
            setName("HsmWatchDog");
            setDaemon(true);
            // Time between construction and start() counts toward the first timeout unless an
            // event resets the timestamp first.
            theTimeStamp = System.currentTimeMillis();
        }

        public void run() {
            while (!isStopped) {
                try {
                    // An interrupt during the sleep is swallowed and the loop goes on; only
                    // stopWatchdog ends it.
                    sleep(kWatchDogTimeCheckInterval);

                    theTimeStampLock.lock();
                    try {
                        if ((System.currentTimeMillis() - theTimeStamp) >
                            kWatchDogTimeOut) {
                            theLogger.debug("TIMEOUT ");
                            // publish the watchdog timeout signal
                            getQFJService().publish(new QEvent(16));
                            theTimeStamp = System.currentTimeMillis();
                        }
                    }
                    finally {
                        theTimeStampLock.unlock();
                    }
                }
                catch (InterruptedException ie) { }
            }
        }

        /**
         * Called from getSignal on the HSM thread for each signal that counts as activity.
         */
        public void reset() {
            theTimeStampLock.lock();
            try {
                theTimeStamp = System.currentTimeMillis();
            }
            finally {
                theTimeStampLock.unlock();
            }
        }

        /**
         * Only sets the flag; the thread leaves its loop after finishing its current sleep and
         * check.
         */
        public void stopWatchdog() {
            isStopped = true;
        }
    }
}
