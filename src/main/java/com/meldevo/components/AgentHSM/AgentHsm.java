/*
 * Hierarchical state machine, run as a framework active object, that tracks whether a UPS link is
 * up and which power mode the unit reports, and turns state entries and exits into listener
 * callbacks. The constructor starts the object and blocks until InitialState has subscribed to the
 * signals and made the initial transition into ActiveState. Published signals reach the current
 * state's handle(); a state that does not consume a signal returns its enclosing state, so
 * ActiveState catches link signals from any depth and CommEstState catches UPS mode signals from
 * any UPS substate. Entry and exit actions call notifyStateTransitionListeners with a
 * StateTransitionSignal, and link changes also call notifyDetectcallbackListeners, which reports
 * the model and serial number and persists a changed serial number. The model and serial fields
 * are filled from outside through the setters, and isIn lets callers test the current state by its
 * name constant.
 */
package com.meldevo.components.AgentHSM;

import com.meldevo.interfaces.IAgentHsmStateTransitionListener;
import com.meldevo.interfaces.IDetectCallback;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.codingknights.qf.QActive;
import com.codingknights.qf.QEvent;
import com.codingknights.qf.QFJService;
import com.codingknights.qf.QState;

import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each nested state class is an inner class, so its handler reads and writes this object's fields
 * and calls the framework's trans(), isIn() and the transition query methods on the enclosing
 * instance.
 */
public final class AgentHsm extends QActive
{
    private final static Logger theLogger = LogManager.getLogger(AgentHsm.class);
    /**
     * Priority 1 and queue length 100 are the values handed to start() in the constructor; a full
     * queue is governed by the framework, not by this class.
     */
    private final int kAgentHSMPriority = 1;
    private final int kMaxSlaveHSMQueueLength = 100;
    /**
     * Key under theComponentID where the last detected serial number is read at construction and
     * written when a different device is detected.
     */
    private final static String kDeviceSerialNumber = "SerialNumber";
    /**
     * May be null; both the constructor read and the write in notifyDetectcallbackListeners are
     * skipped in that case.
     */
    private IPermanentStorage thePermanentStorage;
    /**
     * Guarded by this object's monitor: InitialState sets it and calls notifyAll, and
     * waitForActive loops on it.
     */
    private boolean theInitedFlag = false;
    /**
     * CopyOnWriteArraySet iterators work on a snapshot, so a listener added or removed while a
     * notification loop runs does not disturb that loop.
     */
    private CopyOnWriteArraySet<IAgentHsmStateTransitionListener> theAgentHsmStateTransitionListener;
    private CopyOnWriteArraySet<IDetectCallback> theDetectCallbackListeners;
    /**
     * Starts as "" and is overwritten by setUPSSerialNumber; cleared back to "" when comms are
     * reported lost.
     */
    private String theUPSSerialNumber;
    private String theUPSModelName;
    private ComponentID theComponentID;
    /**
     * Stays null when no storage is passed, because the read only happens with a non-null storage
     * object.
     */
    private String thePreviousSerialNumber;
    /**
     * Last debug line printed by getSignal, used to drop consecutive repeats of the same state and
     * signal pair.
     */
    private String thePreviouslyLoggedTransition = "";
    /**
     * Last state that getSignal reported in a "State Change" log line; starts as theInitialState.
     */
    QState thePreviousState;



    //------------------------------------------------------------------------------------------------------
    //  States
    //------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------
    // Parent state - Initial State - NO COMMS
    private QState theInitialState = new InitialState();
    /**
     * Public names accepted by isIn(); every state class except InitialState and ActiveState
     * returns the same text from toString, so log lines and isIn share one vocabulary.
     */
    public final static String kInitialState = "INITIAL_STATE";

    // ActiveState - NO COMMS
    private QState theActiveState = new ActiveState();
    /**
     * Directly below TOP; it is the state that turns INITIALISING_COMM, COMMS_EST and COMMS_LOST
     * into transitions for every nested state.
     */
    public final static String kActiveState = "ACTIVE_STATE";
    //------------------------------------------------------------------------------------------------------
    // CommLostState - NO COMMS
    private QState theCommLostState = new CommLostState();
    /**
     * Enclosing state of InitialisingCommState and both wait-for-M11 states, so its entry action
     * and its handling of COMMS_LOST apply while any of them is active.
     */
    public final static String kCommLostState = "COMM_LOST_STATE";
    //------------------------------------------------------------------------------------------------------
    // InitialisingCommState - NO COMMS
    private QState theInitialisingCommState = new InitialisingCommState();
    public final static String kInitialisingCommState = "INIT_COMM_STATE";
    //------------------------------------------------------------------------------------------------------
    // CommsLostWaitForM11toStartState - NO COMMS
    private QState theCommsLostWaitForM11toStartState = new CommsLostWaitForM11toStartState();
    public final static String kCommsLostWaitForM11toStartState = "COMMS_LOST_WAIT_FOR_M11_START";
    //------------------------------------------------------------------------------------------------------
    // CommsEstWaitForM11toStartState - NO COMMS
    private QState theCommsEstWaitForM11toStartState = new CommsEstWaitForM11toStartState();
    /**
     * Both wait states are reached only from InitialisingCommState or from each other, and leave
     * on M11_STARTED.
     */
    public final static String kCommsEstWaitForM11toStartState = "COMMS_EST_WAIT_FOR_M11_START";
    //------------------------------------------------------------------------------------------------------
    // CommEstState - communications established
    private QState theCommEstState = new CommEstState();
    /**
     * Enclosing state of UpsOnState and UpsOffState; it maps each UPS mode signal to its target
     * state.
     */
    public final static String kCommEstState = "COMM_EST_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsOnState
    private QState theUpsOnState = new UpsOnState();
    public final static String kUpsOnState = "UPS_ON_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsOnLineState
	private QState theUpsOnLineState = new UpsOnLineState();
    public final static String kUpsOnLineState = "UPS_ONLINE_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsBatteryDischargedState
    private QState theUpsBatteryDischargedState = new UpsBatteryDischargedState();
    public final static String kUpsBatteryDischargedState = "UPS_BATTERY_DISCHARGED_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsHighEfficiencyState
    private QState theUpsHighEfficiencyState = new UpsHighEfficiencyState();
    public final static String kUpsHighEfficiencyState = "UPS_HIGH_EFFICIENCY_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsOnBatteryState - UPS power running from battery
    private QState theUpsOnBatteryState = new UpsOnBatteryState();
    public final static String kUpsOnBatteryState = "UPS_ON_BATTERY_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsPowerFailState
    private QState theUpsPowerFailState = new UpsPowerFailState();
    public final static String kUpsPowerFailState = "UPS_POWER_FAIL_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsLowBatteryState - UPS power running on battery and low battery
    private QState theUpsLowBatteryState = new UpsLowBatteryState();
    public final static String kUpsLowBatteryState = "UPS_LOW_BATTERY_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsSelfTestState - active during UPS self-test
    private QState theUpsSelfTestState = new UpsSelfTestState();
    public final static String kUpsSelfTestState = "UPS_SELFTEST_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsCalibrationState - active during UPS calibration
    private QState theUpsCalibrationState = new UpsCalibrationState();
    public final static String kUpsCalibratingState = "UPS_CALIBRATING_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsInBypassState
    private QState theUpsInBypassState = new UpsInBypassState();
    public final static String kUpsInBypassState = "UPS_IN_BYPASS_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsInBypassFaultState
    private QState theUpsInBypassFaultState = new UpsInBypassFaultState();
    public final static String kUpsInBypassFaultState = "UPS_IN_BYPASS_FAULT_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsInBypassMaintenanceState
    private QState theUpsInBypassMaintenanceState = new UpsInBypassMaintenanceState();
    public final static String kUpsInBypassMaintenanceState = "UPS_IN_BYPASS_MAINT_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsInBypassCommandedState
    private QState theUpsInBypassCommandedState = new UpsInBypassCommandedState();
    public final static String kUpsInBypassCommandedState = "UPS_IN_BYPASS_COMMANDED_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsInBypassFailureState
    private QState theUpsInBypassFailureState = new UpsInBypassFailureState();
    public final static String kUpsInBypassFailureState = "UPS_IN_BYPASS_FAILURE_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsOffState
    private QState theUpsOffState = new UpsOffState();
    public final static String kUpsOffState = "UPS_OFF_STATE";
    //------------------------------------------------------------------------------------------------------
    // UpsOffStandbyState
    private QState theUpsOffStandbyState = new UpsOffStandbyState();
    public final static String kUpsOffStandbyState = "UPS_OFF_STANDBY_STATE";
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  "Constructor" for the AgentHsm
    //------------------------------------------------------------------------------------------------------
    public AgentHsm(QFJService aQFJFramework, int aPriority, IPermanentStorage aPermanentStorage)
    {
        // The framework service must be bound by the superclass before setInitialState and start
        // are called below.
        super(aQFJFramework);
        // Both listener sets exist before start() so that notifications issued during the first
        // transitions find an empty set rather than null.
        theAgentHsmStateTransitionListener = new CopyOnWriteArraySet<IAgentHsmStateTransitionListener>();
        theDetectCallbackListeners = new CopyOnWriteArraySet<IDetectCallback>();
        theUPSSerialNumber = "";
        theUPSModelName = "";
        // Identity under which the serial number is stored; the same object is used for read and
        // write.
        theComponentID = new ComponentID("MicroLinkPowerSource");
        thePermanentStorage = aPermanentStorage;
        if(aPermanentStorage != null)
        {
            try
            {
                // The stored value is cast to String; a missing entry surfaces as
                // StorageEntryException and falls back to "".
                thePreviousSerialNumber = (String)thePermanentStorage.readData(theComponentID, kDeviceSerialNumber);
            }
            catch(StorageEntryException e)
            {
                theLogger.info("Unable to retrieve previous Device SerialNumber from Permanent Storage");
                thePreviousSerialNumber = "";
            }
        }
        // InitialState's handler runs on the initial (null) event once the object is started, so
        // it must be set before start().
        setInitialState(theInitialState);
        // Seeding the previous state lets the first getSignal call log the move out of
        // InitialState.
        thePreviousState = theInitialState;

        if(theLogger.isDebugEnabled()) theLogger.debug("Initializing MicroLinkSlaveHSM.");
        // After this call the framework drives the handlers on its own thread; the constructor's
        // caller would otherwise return before subscriptions exist.
        this.start(kAgentHSMPriority, kMaxSlaveHSMQueueLength, "PcbeHSM");
        // Blocks the constructing thread until InitialState has subscribed and set theInitedFlag,
        // so a fully built AgentHsm already receives published signals.
        waitForActive();
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  Called once after initial add to the Framework - return true when ready to start
    //------------------------------------------------------------------------------------------------------
    public boolean waitForAdd()
    {
        // Always reports ready; no setup is deferred to this call.
        return true;
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  Called by the function that wants to us to stop - implementation of CM stopAndCleanup
    //------------------------------------------------------------------------------------------------------
    public boolean stopAndCleanup()
    {
        // The signal id is the enum ordinal, matching how InitialState subscribes and how
        // getSignal decodes.
        int theSignalID = AgentHsmSignal.COMMS_LOST.ordinal();
        QEvent theEvent = new QEvent(theSignalID);
        // Published to every subscriber of COMMS_LOST through the framework before stop(); within
        // this machine that signal leads, via ActiveState, to CommLostState, whose entry action
        // reports the lost link.
        getQFJService().publish(theEvent);
        stop();
        // Always returns true; a failure inside publish or stop propagates as an exception
        // instead.
        return true;
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  Wait for the AgentHsm to become active and process Signals
    //------------------------------------------------------------------------------------------------------
    private synchronized void waitForActive()
    {
        // Looping on the flag, rather than waiting once, keeps a spurious wakeup from releasing
        // the caller early; an interrupt is swallowed and the wait resumes.
        while(!theInitedFlag){
            try{
                this.wait();
            }catch(java.lang.InterruptedException e){}
        }
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    // Return the current state of the HSM
    //------------------------------------------------------------------------------------------------------
    public QState getHsmState()
    {
        // Returns whatever the framework reports as the active state object; compare it against
        // the state fields or use isIn for a name.
        return super.getQActiveState();
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    // return true if in state
    //  Note:  Relies on state tree relationship
    //------------------------------------------------------------------------------------------------------
    public boolean isIn(String aStateName)
    {
        // aStateName must not be null, because equals is called on it; an unknown name gives
        // false.
        boolean theIsInReturnValue = false;

        // Each branch maps a public name constant to its state object and asks the framework
        // whether that state is active or encloses the active one. For example, in
        // UpsLowBatteryState, isIn(kUpsOnBatteryState) and isIn(kCommEstState) are both expected
        // true through the parent chain.
        if(aStateName.equals(kInitialisingCommState))
        {
            theIsInReturnValue = super.isIn(theInitialisingCommState);
        }
        else if(aStateName.equals(kCommEstState))
        {
            theIsInReturnValue = super.isIn(theCommEstState);
        }
        else if(aStateName.equals(kCommLostState))
        {
            theIsInReturnValue = super.isIn(theCommLostState);
        }

        else if(aStateName.equals(kUpsOffState))
        {
            theIsInReturnValue = super.isIn(theUpsOffState);
        }
        else if(aStateName.equals(kUpsOnBatteryState))
        {
            theIsInReturnValue = super.isIn(theUpsOnBatteryState);
        }
        else if(aStateName.equals(kUpsPowerFailState))
        {
            theIsInReturnValue = super.isIn(theUpsPowerFailState);
        }
        else if(aStateName.equals(kUpsLowBatteryState))
        {
            theIsInReturnValue = super.isIn(theUpsLowBatteryState);
        }
        else if(aStateName.equals(kUpsOnLineState))
        {
            theIsInReturnValue = super.isIn(theUpsOnLineState);
        }
        else if(aStateName.equals(kUpsHighEfficiencyState))
        {
            theIsInReturnValue = super.isIn(theUpsHighEfficiencyState);
        }
        else if(aStateName.equals(kUpsBatteryDischargedState))
        {
            theIsInReturnValue = super.isIn(theUpsBatteryDischargedState);
        }
        else if(aStateName.equals(kUpsCalibratingState))
        {
            theIsInReturnValue = super.isIn(theUpsCalibrationState);
        }
        else if(aStateName.equals(kUpsSelfTestState))
        {
            theIsInReturnValue = super.isIn(theUpsSelfTestState);
        }
        else if(aStateName.equals(kUpsInBypassCommandedState))
        {
            theIsInReturnValue = super.isIn(theUpsInBypassCommandedState);
        }
        else if(aStateName.equals(kUpsInBypassFaultState))
        {
            theIsInReturnValue = super.isIn(theUpsInBypassFaultState);
        }
        else if(aStateName.equals(kUpsInBypassMaintenanceState))
        {
            theIsInReturnValue = super.isIn(theUpsInBypassMaintenanceState);
        }
        else if(aStateName.equals(kUpsInBypassFailureState))
        {
            theIsInReturnValue = super.isIn(theUpsInBypassFailureState);
        }
        else if(aStateName.equals(kUpsInBypassState))
        {
            theIsInReturnValue = super.isIn(theUpsInBypassState);
        }
        else
        {
            // No branch exists for kInitialState, kActiveState, kUpsOnState, kUpsOffStandbyState
            // or the two wait-for-M11 names, so those names land here and return false.
            theLogger.info(String.format("isIn(%s) is not mapped to a state", aStateName));
        }

        return(theIsInReturnValue);
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    // Parent State of all sub states - handles machine start up
    //------------------------------------------------------------------------------------------------------
    private final class InitialState implements QState
    {
        /**
         * Handles only the initial null event; it never calls getSignal, which would fail on a
         * null event, and any later event is ignored by returning null.
         */
        public QState handle(QEvent aQEvent)
        {
            // Only the initial (null) event starts the machine
            if(aQEvent != null)
            {
                return null;
            }
            // Subscribes this object to every signal ordinal from 4 up to, but not including,
            // AgentHsmSignal.MAX_SIG; ordinals 0 to 3 are left unsubscribed.
            for(AgentHsmSignal theSignal : AgentHsmSignal.values())
            {
                if(theSignal.ordinal() > 3 && theSignal.ordinal() < AgentHsmSignal.MAX_SIG)
                {
                    getQFJService().subscribe(AgentHsm.this, theSignal.ordinal());
                }
            }
            // The initial transition lands in ActiveState, which has no initial transition of its
            // own, so the machine idles there until a link signal arrives.
            initTrans(theActiveState);
            // The flag is set under the same monitor that waitForActive waits on, and only after
            // subscribing, so the released constructor sees a machine that already receives
            // signals.
            synchronized(AgentHsm.this)
            {
                theInitedFlag = true;
                AgentHsm.this.notifyAll();
            }
            return null;
        }

        public String toString(){ return this.getClass().getSimpleName();}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  ActiveState
    //------------------------------------------------------------------------------------------------------
    private final class ActiveState implements QState
    {
        /**
         * Outermost handled level: link signals from any nested state arrive here if not consumed
         * lower down, and everything else goes to TOP.
         */
        public QState handle(QEvent aQEvent)
        {
            QState      theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    break;

                // A restart of communication is accepted from any state, including deep UPS
                // states, and moves into the waiting sub-tree of CommLostState.
                case INITIALISING_COMM:
                    theReturnValue = null;
                    trans(theInitialisingCommState);
                    break;

                // Reached for COMMS_EST only from states that do not consume it; every UPS state
                // and CommEstState do consume it, so this fires from CommLostState and ActiveState
                // itself.
                case COMMS_EST:
                    theReturnValue = null;
                    trans(theCommEstState);
                    break;

                // No UPS state or CommEstState handles COMMS_LOST, so it always bubbles here and
                // exits the whole UPS sub-tree into CommLostState.
                case COMMS_LOST:
                    theReturnValue = null;
                    trans(theCommLostState);
                    break;

                default:
                    // Unhandled signals here, such as M11_STARTED while in CommLostState, end at
                    // TOP and are dropped.
                    theReturnValue = TOP;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return this.getClass().getSimpleName();}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    // CommLostState - MicroLink
    //------------------------------------------------------------------------------------------------------
    private final class CommLostState implements QState
    {
        /**
         * Entry reports a lost link to both listener kinds; the entry is skipped when
         * getTheStateRequestingTransition() returns this state.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    // Compared by equals against this state, so a transition requested by
                    // CommLostState on itself produces no repeated callbacks.
                    if(!getTheStateRequestingTransition().equals(this))
                    {
                        // Detect listeners are called first, which clears the stored model and
                        // serial number before the transition listeners run.
                        notifyDetectcallbackListeners(false);
                        // Identity comparison picks INIT_TO_NO_COMM when the transition was
                        // requested from InitialisingCommState; any other requester, for example
                        // CommsLostWaitForM11toStartState on M11_STARTED, gives XXX_TO_NO_COMM.
                        if(getTheStateRequestingTransition() == theInitialisingCommState)
                        {
                            notifyStateTransitionListeners(StateTransitionSignal.INIT_TO_NO_COMM);
                        }
                        else
                        {
                            notifyStateTransitionListeners(StateTransitionSignal.XXX_TO_NO_COMM);
                        }
                    }
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    break;

                // Consumed here so that COMMS_LOST does not reach ActiveState, which would
                // transition into this same state again.
                case COMMS_LOST:
                	// Already in this state - ignore
                    theReturnValue = null;
                    break;

                default:
                    // COMMS_EST and INITIALISING_COMM go up to ActiveState, which moves to
                    // CommEstState or InitialisingCommState respectively.
                    theReturnValue = theActiveState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "COMM_LOST_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    // InitialisingCommState - actually just wait for MicroLink to start and come back with current state
    //------------------------------------------------------------------------------------------------------
    private final class InitialisingCommState implements QState
    {
        /**
         * Sub-state of CommLostState that waits for M11_STARTED and remembers, by moving to a wait
         * state, whether comms came up or went down in the meantime.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal = getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    break;

                // M11 started before any link signal, so the machine settles in CommLostState
                // until COMMS_EST arrives.
                case M11_STARTED:
                    theReturnValue = null;
                    trans(theCommLostState);
                    break;

                case COMMS_EST:
                	// M11 has not started as of yet so transition to the CommsEstablishWaitForM11 state;
                	// comms established is only entered once the MicroLink has started.
                    theReturnValue = null;
                    trans(theCommsEstWaitForM11toStartState);
                    break;

                case COMMS_LOST:
                	// M11 has not started as of yet so transition to the CommsLostWaitForM11 state;
                	// comms lost is only entered once the MicroLink has started.
                    theReturnValue = null;
                    trans(theCommsLostWaitForM11toStartState);
                    break;

                default:
                    // INITIALISING_COMM still reaches ActiveState through CommLostState, so a
                    // repeat request re-enters this state.
                    theReturnValue = theCommLostState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "INIT_COMM_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    // CommsLostWaitForM11toStartState
    //------------------------------------------------------------------------------------------------------
    private final class CommsLostWaitForM11toStartState implements QState
    {
        /**
         * Holds the last link result as "lost" until M11_STARTED decides the outcome.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    break;

                // Example sequence: INITIALISING_COMM, COMMS_EST, COMMS_LOST, M11_STARTED ends in
                // CommLostState because the last link signal before the start was a loss.
                case M11_STARTED:
                    theReturnValue = null;
                    // transition to the COMM_LOST state as the communications was lost.
                    trans(theCommLostState);
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    // received the COMMS_EST before the AgentHsmSignal.M11_STARTED - transition to the
                    // CommsEstWaitForM11toStartState.
                    trans(theCommsEstWaitForM11toStartState);
                    break;

                case COMMS_LOST:
                    theReturnValue = null;
                    // Stay in the same state - the next event should be the MicroLink has Started
                    break;

                default:
                	// anything else is handled by the COMM_LOST state
                    theReturnValue = theCommLostState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "COMMS_LOST_WAIT_FOR_M11_START";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    // CommsEstWaitForM11toStartState
    //------------------------------------------------------------------------------------------------------
    private final class CommsEstWaitForM11toStartState implements QState
    {
        /**
         * Mirror of CommsLostWaitForM11toStartState holding the last link result as "established".
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    break;

                // This is the path whose entry into CommEstState reports INIT_TO_COMM_EST, since
                // the requester is this wait state.
                case M11_STARTED:
                    theReturnValue = null;
                    // transition to the COMM_EST state as the communications was established.
                    trans(theCommEstState);
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    // Stay in the same state - the next event should be the MicroLink has Started
                    break;

                case COMMS_LOST:
                    theReturnValue = null;
                    // received the COMMS_LOST before the AgentHsmSignal.M11_STARTED - transition to the
                    // CommsLostWaitForM11toStartState state.
                    trans(theCommsLostWaitForM11toStartState);
                    break;

                default:
                	// anything else is handled by the COMM_LOST state
                    theReturnValue = theCommLostState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "COMMS_EST_WAIT_FOR_M11_START";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    // CommEstState - MicroLink
    //------------------------------------------------------------------------------------------------------
    private final class CommEstState implements QState
    {
        /**
         * Entry reports the detected device to detect listeners and then the link change to
         * transition listeners; it ignores self-requested transitions the same way CommLostState
         * does.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    if(!getTheStateRequestingTransition().equals(this))
                    {
                        // Detect listeners run before transition listeners, so the serial number
                        // comparison and the storage write happen before any state transition
                        // callback.
                        notifyDetectcallbackListeners(true);
                        QState theFromState = getTheStateRequestingTransition();
                        // Coming straight from start-up, either from InitialisingCommState or the
                        // established-wait state, gives INIT_TO_COMM_EST; arriving from
                        // CommLostState after a loss gives XXX_TO_COMM_EST.
                        if(theFromState == theInitialisingCommState ||
                        		theFromState == theCommsEstWaitForM11toStartState)
                        {
                        	// transitioning directly from starting up to UPS comms
                            notifyStateTransitionListeners(StateTransitionSignal.INIT_TO_COMM_EST);
                        }
                        else
                        {
                        	// transitioning from any other state to UPS comms
                            notifyStateTransitionListeners(StateTransitionSignal.XXX_TO_COMM_EST);
                        }
                    }
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    break;

                // Consumed so a repeated COMMS_EST does not reach ActiveState and re-enter this
                // state with fresh callbacks.
                case COMMS_EST:
                    theReturnValue = null;
                    break;

                // Every mode signal below is handled at this level, so it applies from any UPS
                // sub-state that does not consume it; for example UPS_ONLINE in UpsPowerFailState
                // bubbles up here and moves to UpsOnLineState.
                case UPS_ONLINE:
                    theReturnValue = null;
                    trans(theUpsOnLineState);
                    break;

                case UPS_HIGH_EFFICIENCY:
                    theReturnValue = null;
                    trans(theUpsHighEfficiencyState);
                    break;

                case UPS_POWERFAIL:
                    theReturnValue = null;
                    trans(theUpsPowerFailState);
                    break;

                case UPS_SELFTEST_START:
                    theReturnValue = null;
                    trans(theUpsSelfTestState);
                    break;

                case UPS_CALIBRATION_START:
                    theReturnValue = null;
                    trans(theUpsCalibrationState);
                    break;

                // UPS_OFF targets the leaf UpsOffStandbyState, which consumes further UPS_OFF
                // signals so they do not re-trigger this transition.
                case UPS_OFF:
                    theReturnValue = null;
                    trans(theUpsOffStandbyState);
                    break;

                case UPS_BYPASS:
                    theReturnValue = null;
                    trans(theUpsInBypassState);
                    break;

                case UPS_BYPASS_FAULT:
                    theReturnValue = null;
                    trans(theUpsInBypassFaultState);
                    break;

                case UPS_BYPASS_COMANDED:
                    theReturnValue = null;
                    trans(theUpsInBypassCommandedState);
                    break;

                case UPS_BYPASS_MAINTENANCE:
                    theReturnValue = null;
                    trans(theUpsInBypassMaintenanceState);
                    break;

                case UPS_BYPASS_FAILURE:
                    theReturnValue = null;
                    trans(theUpsInBypassFailureState);
                    break;

                // Unlisted signals, including COMMS_LOST and INITIALISING_COMM, go up to
                // ActiveState.
                default:
                    theReturnValue = theActiveState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "COMM_EST_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsOnState
    //------------------------------------------------------------------------------------------------------
    private final class UpsOnState implements QState
    {
        /**
         * Pure grouping state for the online, on-battery and bypass families; apart from COMMS_EST
         * it defers everything to CommEstState.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    break;

                // Reached only when UpsOnState itself is the active leaf, because every one of its
                // sub-states consumes COMMS_EST first.
                case COMMS_EST:
                    // Note: a client State starting as UpsOnState should get the UPS settings - serial#, model#, etc.
                    notifyDetectcallbackListeners(true);
                    theReturnValue = null;
                    break;

                default:
                    theReturnValue = theCommEstState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_ON_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsOnLineState - substate of UpsOnState
    //------------------------------------------------------------------------------------------------------
    private final class UpsOnLineState implements QState
    {
        /**
         * Entry reports a return to mains only when coming from UpsPowerFailState or
         * UpsLowBatteryState; other arrivals, such as the end of a self-test or calibration,
         * report nothing.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    // The requester is compared by identity against the two battery states, so a
                    // requester that is neither sends no StateTransitionSignal at all.
                    QState theFromState = getTheStateRequestingTransition();
                    if(!theFromState.equals(this))
                    {
                        if(theFromState == theUpsPowerFailState)
                        {
                            notifyStateTransitionListeners(StateTransitionSignal.POWERFAIL_TO_ONLINE);
                        }
                        else if(theFromState == theUpsLowBatteryState)
                        {
                            notifyStateTransitionListeners(StateTransitionSignal.LOW_BATT_TO_ONLINE);
                        }
                    }
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                // UpsBatteryDischargedState is a sub-state of this one, so this transition moves
                // down the tree without leaving UpsOnLineState.
                case BATT_DISCHARGED:
                    theReturnValue = null;
                    trans(theUpsBatteryDischargedState);
                    break;

                default:
                    theReturnValue = theUpsOnState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_ONLINE_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsBatteryDischargedState - substate of UpsOnLineState
    //------------------------------------------------------------------------------------------------------
    private final class UpsBatteryDischargedState implements QState
    {
        /**
         * Tracks a discharged battery while on mains; it and UpsLowBatteryState hand over to each
         * other without the usual exit notice.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    if(!getTheStateRequestingTransition().equals(this))
                    {
                        notifyStateTransitionListeners(StateTransitionSignal.XXX_TO_BATT_DISCHARGED_MODE);
                    }
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    // The exit notice is suppressed only when the transition target is
                    // UpsLowBatteryState, because that state's entry reports the change; a move to
                    // UpsOnLineState on BATT_NOT_DISCHARGED does send BATT_DISCHARGED_MODE_TO_XXX.
                    if(!getTheTransitionTargetState().equals(theUpsLowBatteryState))
                    {
                        notifyStateTransitionListeners(StateTransitionSignal.BATT_DISCHARGED_MODE_TO_XXX);
                    }
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                // UPS_ONLINE and UPS_HIGH_EFFICIENCY are consumed here; left unhandled they would
                // reach CommEstState and transition out to UpsOnLineState or
                // UpsHighEfficiencyState, leaving the discharged state.
                case UPS_ONLINE:
                    theReturnValue = null;
                    break;

                case UPS_HIGH_EFFICIENCY:
                    theReturnValue = null;
                    break;

                // Mains lost while the battery is discharged goes straight to low battery rather
                // than through UpsPowerFailState as CommEstState would do.
                case UPS_POWERFAIL:
                    theReturnValue = null;
                    trans(theUpsLowBatteryState);
                    break;

                // Target is the enclosing UpsOnLineState, so only this state is exited and the
                // parent's entry check sees this state as requester.
                case BATT_NOT_DISCHARGED:
                    theReturnValue = null;
                    trans(theUpsOnLineState);
                    break;

                default:
                    // BATT_DISCHARGED while already here bubbles to UpsOnLineState, which
                    // transitions back into this state.
                    theReturnValue = theUpsOnLineState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_BATTERY_DISCHARGED_STATE";}

    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsHighEfficiencyState - substate of UpsOnLineState
    //------------------------------------------------------------------------------------------------------
    private final class UpsHighEfficiencyState implements QState
    {
        /**
         * Mode signals for entering and leaving high efficiency; unlike the discharged state, the
         * exit notice is sent on every exit.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    if(!getTheStateRequestingTransition().equals(this))
                    {
                        notifyStateTransitionListeners(StateTransitionSignal.XXX_TO_HIGH_EFFICIENCY_MODE);
                    }
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    // Sent for every exit, including transitions caused by COMMS_LOST from
                    // ActiveState, so listeners always see a leave for each reported enter.
                    notifyStateTransitionListeners(StateTransitionSignal.HIGH_EFFICIENCY_MODE_TO_XXX);
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                default:
                    theReturnValue = theUpsOnLineState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_HIGH_EFFICIENCY_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsOnBatteryState - substate of UpsOnState
    //------------------------------------------------------------------------------------------------------
    private final class UpsOnBatteryState implements QState
    {
        /**
         * Grouping state for the running-on-battery family; its only own transition sends
         * BATT_DISCHARGED from any child to UpsLowBatteryState.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                // Example: in UpsPowerFailState, BATT_DISCHARGED is unhandled there, arrives here,
                // and leads to UpsLowBatteryState with POWERFAIL_TO_XXX on the way out.
                case BATT_DISCHARGED:
                    theReturnValue = null;
                    trans(theUpsLowBatteryState);
                    break;

                default:
                    theReturnValue = theUpsOnState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_ON_BATTERY_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsPowerFailState - substate of UpsOnBatteryState
    //------------------------------------------------------------------------------------------------------
    private final class UpsPowerFailState implements QState
    {
        /**
         * Entry reports XXX_TO_POWERFAIL except when the requester is this state or
         * UpsLowBatteryState, because the low battery to power fail step is already covered by
         * LOW_BATT_TO_XXX.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    // Both comparisons use equals on the object returned by
                    // getTheStateRequestingTransition, so it must not be null at this point.
                    if(!getTheStateRequestingTransition().equals(this)
                    		&& !getTheStateRequestingTransition().equals(theUpsLowBatteryState))
                    {
                        notifyStateTransitionListeners(StateTransitionSignal.XXX_TO_POWERFAIL);
                    }
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    // Unconditional, so a move to UpsLowBatteryState sends POWERFAIL_TO_XXX
                    // followed by that state's own entry notice.
                    notifyStateTransitionListeners(StateTransitionSignal.POWERFAIL_TO_XXX);
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                default:
                    theReturnValue = theUpsOnBatteryState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_POWER_FAIL_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsLowBatteryState - substate of UpsOnBatteryState
    //------------------------------------------------------------------------------------------------------
    private final class UpsLowBatteryState implements QState
    {
        /**
         * Low battery while on battery power; it moves to the discharged state if mains returns
         * and back to power fail if the battery recovers.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    QState theFromState = getTheStateRequestingTransition();
                    if(!theFromState.equals(this))
                    {
                        // Arriving from UpsPowerFailState gives the specific
                        // POWERFAIL_TO_LOW_BATT; any other requester, for example
                        // UpsBatteryDischargedState on UPS_POWERFAIL, gives XXX_TO_LOW_BATT.
                        if(theFromState.equals(theUpsPowerFailState))
                        {
                            notifyStateTransitionListeners(StateTransitionSignal.POWERFAIL_TO_LOW_BATT);
                        }
                        else
                        {
                            notifyStateTransitionListeners(StateTransitionSignal.XXX_TO_LOW_BATT);
                        }
                    }
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    // Mirror of the discharged state's rule: no LOW_BATT_TO_XXX when moving to
                    // UpsBatteryDischargedState, whose own entry reports the step.
                    if(!getTheTransitionTargetState().equals(theUpsBatteryDischargedState))
                    {
                        notifyStateTransitionListeners(StateTransitionSignal.LOW_BATT_TO_XXX);
                    }
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                // Mains returned but the battery is still discharged, so the target is the
                // discharged sub-state of UpsOnLineState rather than UpsOnLineState itself;
                // UPS_HIGH_EFFICIENCY is treated the same way.
                case UPS_ONLINE:
                    theReturnValue = null;
                    trans(theUpsBatteryDischargedState);
                    break;

                case UPS_HIGH_EFFICIENCY:
                    theReturnValue = null;
                    trans(theUpsBatteryDischargedState);
                    break;

                // The battery recovered while still on battery power, so the machine falls back to
                // UpsPowerFailState, whose entry skips XXX_TO_POWERFAIL for this requester.
                case BATT_NOT_DISCHARGED:
                    theReturnValue = null;
                    trans(theUpsPowerFailState);
                    break;

                default:
                    theReturnValue = theUpsOnBatteryState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_LOW_BATTERY_STATE";}

    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsSelfTestState - substate of UpsOnBatteryState
    //------------------------------------------------------------------------------------------------------
    private final class UpsSelfTestState implements QState
    {
        /**
         * Self-test in progress; it leaves only on UPS_SELFTEST_END or on signals it does not
         * consume, such as a bypass or UPS_OFF reaching CommEstState.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    if(!getTheStateRequestingTransition().equals(this))
                    {
                        notifyStateTransitionListeners(StateTransitionSignal.XXX_TO_SELF_TEST_PENDING);
                    }
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    notifyStateTransitionListeners(StateTransitionSignal.SELF_TEST_PENDING_TO_XXX);
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                // The unit reports a power fail during its own test; consuming it here keeps
                // CommEstState from moving to UpsPowerFailState.
                case UPS_POWERFAIL:
                    theReturnValue = null;
                    break;

                // Returns to UpsOnLineState, whose entry sends nothing for this requester, so
                // SELF_TEST_PENDING_TO_XXX is the only notice of the end.
                case UPS_SELFTEST_END:
                    theReturnValue = null;
                    trans(theUpsOnLineState);
                    break;

                default:
                    theReturnValue = theUpsOnBatteryState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_SELFTEST_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsCalibrationState - substate of UpsOnBatteryState
    //------------------------------------------------------------------------------------------------------
    private final class UpsCalibrationState implements QState
    {
        /**
         * Same pattern as the self-test state, with BATT_DISCHARGED also consumed during
         * calibration.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    if(!getTheStateRequestingTransition().equals(this))
                    {
                        notifyStateTransitionListeners(StateTransitionSignal.XXX_TO_RUN_TIME_CALIBRATION_TEST_PENDING);
                    }
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    notifyStateTransitionListeners(StateTransitionSignal.RUN_TIME_CALIBRATION_TEST_PENDING_TO_XXX);
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                // Consumed so the calibration does not bubble to CommEstState and become a power
                // fail.
                case UPS_POWERFAIL:
                    theReturnValue = null;
                    break;

                // Consumed so the signal does not reach UpsOnBatteryState, which would move to
                // UpsLowBatteryState and end the calibration.
                case BATT_DISCHARGED:
                    theReturnValue = null;
                    break;

                // Like the self-test end, the return to UpsOnLineState sends only
                // RUN_TIME_CALIBRATION_TEST_PENDING_TO_XXX.
                case UPS_CALIBRATION_END:
                    theReturnValue = null;
                    trans(theUpsOnLineState);
                    break;

                default:
                    theReturnValue = theUpsOnBatteryState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_CALIBRATING_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsInBypassState - substate of UpsOnState
    //------------------------------------------------------------------------------------------------------
    private final class UpsInBypassState implements QState
    {
        /**
         * Grouping state for the four bypass sub-states; it sends no notifications of its own.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                default:
                    theReturnValue = theUpsOnState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_IN_BYPASS_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsInBypassFaultState - substate of UpsInBypassState
    //------------------------------------------------------------------------------------------------------
    private final class UpsInBypassFaultState implements QState
    {
        /**
         * Each bypass sub-state reports its own enter and exit; moving between two of them through
         * CommEstState sends the exit of the old one and the entry of the new one.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    if(!getTheStateRequestingTransition().equals(this))
                    {
                        notifyStateTransitionListeners(StateTransitionSignal.XXX_TO_BYPASS_FAULT);
                    }
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    // Unconditional exit notice, so leaving for any target, including
                    // CommLostState, is reported.
                    notifyStateTransitionListeners(StateTransitionSignal.BYPASS_FAULT_TO_XXX);
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                default:
                    theReturnValue = theUpsInBypassState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_IN_BYPASS_FAULT_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsInBypassMaintenanceState - substate of UpsInBypassState
    //------------------------------------------------------------------------------------------------------
    private final class UpsInBypassMaintenanceState implements QState
    {
        /**
         * Same notification pattern as UpsInBypassFaultState with the maintenance signals.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    if(!getTheStateRequestingTransition().equals(this))
                    {
                        notifyStateTransitionListeners(StateTransitionSignal.XXX_TO_BYPASS_MAINTENANCE);
                    }
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    notifyStateTransitionListeners(StateTransitionSignal.BYPASS_MAINTENANCE_TO_XXX);
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                default:
                    theReturnValue = theUpsInBypassState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_IN_BYPASS_MAINT_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsInBypassCommandedState - substate of UpsInBypassState
    //------------------------------------------------------------------------------------------------------
    private final class UpsInBypassCommandedState implements QState
    {
        /**
         * Same notification pattern with the commanded-bypass signals.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    if(!getTheStateRequestingTransition().equals(this))
                    {
                        notifyStateTransitionListeners(StateTransitionSignal.XXX_TO_BYPASS_COMMANDED);
                    }
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    notifyStateTransitionListeners(StateTransitionSignal.BYPASS_COMMANDED_TO_XXX);
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                default:
                    theReturnValue = theUpsInBypassState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_IN_BYPASS_COMMANDED_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsInBypassFailureState - substate of UpsInBypassState
    //------------------------------------------------------------------------------------------------------
    private final class UpsInBypassFailureState implements QState
    {
        /**
         * Same notification pattern with the bypass-failure signals.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    if(!getTheStateRequestingTransition().equals(this))
                    {
                        notifyStateTransitionListeners(StateTransitionSignal.XXX_TO_BYPASS_FAILURE);
                    }
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    notifyStateTransitionListeners(StateTransitionSignal.BYPASS_FAILURE_TO_XXX);
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                default:
                    theReturnValue = theUpsInBypassState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_IN_BYPASS_FAILURE_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsOffState - substate of CommsEst
    //------------------------------------------------------------------------------------------------------
    private final class UpsOffState implements QState
    {
        /**
         * Grouping state for an unpowered UPS with comms up; it sends no notifications.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                default:
                    theReturnValue = theCommEstState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_OFF_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  UpsOffStandbyState - substate of UpsOffState
    //------------------------------------------------------------------------------------------------------
    private final class UpsOffStandbyState implements QState
    {
        /**
         * Leaf entered on UPS_OFF from CommEstState; it has no entry or exit notifications.
         */
        public QState handle(QEvent aQEvent)
        {
            QState theReturnValue = null;
            final AgentHsmSignal theSignal= getSignal(aQEvent, this);

            switch(theSignal)
            {
                case Q_ENTRY_SIG:
                    theReturnValue = null;
                    break;

                case Q_EXIT_SIG:
                    theReturnValue = null;
                    break;

                case COMMS_EST:
                    theReturnValue = null;
                    break;

                // Consumed so a repeated UPS_OFF does not reach CommEstState and re-enter this
                // state.
                case UPS_OFF:
                    theReturnValue = null;
                    break;

                default:
                    theReturnValue = theUpsOffState;
                    break;
            }
            return theReturnValue;
        }

        public String toString() {return "UPS_OFF_STANDBY_STATE";}
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  add a listener for receiving notifications of state changes
    //------------------------------------------------------------------------------------------------------
    public void registerAgentStateTransitionListener(IAgentHsmStateTransitionListener anIPowerListener)
    {
        // The debug line calls getClass on the argument, so a null listener fails with a
        // NullPointerException when debug logging is on.
        if(theLogger.isDebugEnabled()) theLogger.debug(String.format("registerStateChangeListener(%s) - called", anIPowerListener.getClass().getSimpleName()));

        // Keeps at most one listener per concrete class: registering a second instance of class A
        // removes the first A before adding the new one. Removing inside this loop is allowed
        // because the iterator works on a snapshot of the set.
        for(IAgentHsmStateTransitionListener aCurrentlyRegisteredIPowerListener : theAgentHsmStateTransitionListener)
        {
            if(aCurrentlyRegisteredIPowerListener.getClass().equals(anIPowerListener.getClass()))
            {
                if(theLogger.isDebugEnabled()) theLogger.debug(String.format("registerAgentStateTransitionListener(%s) - class with that name already exists, removing from list.", anIPowerListener.getClass().getName()));
                theAgentHsmStateTransitionListener.remove(aCurrentlyRegisteredIPowerListener);
            }
        }
        // Added last, so after the call the new instance is the only registered listener of its
        // class.
        theAgentHsmStateTransitionListener.add(anIPowerListener);
    }
    //------------------------------------------------------------------------------------------------------


    //------------------------------------------------------------------------------------------------------
    //  add a listener for receiving notifications of detector callback
    //------------------------------------------------------------------------------------------------------
    public void addDetectCallbackListener(IDetectCallback anIDetectCallback)
    {
        // Unlike the state transition listeners, several instances of the same class may be
        // registered here; the set drops only an instance equal to one already present.
        if(theLogger.isDebugEnabled()) theLogger.debug(String.format("addDetectCallbackListener(%s) - called", anIDetectCallback.getClass().getSimpleName()));
        theDetectCallbackListeners.add(anIDetectCallback);
    }
    //------------------------------------------------------------------------------------------------------




    public void setUPSModelName(String aUPSModelName)
    {
        // No null check, unlike the serial number setter; the value is passed as given to
        // deviceDetected.
        theUPSModelName = aUPSModelName;
    }
    public String getUPSModelName()
    {
        return(theUPSModelName);
    }
    public void setUPSSerialNumber(String aUPSSerialNumber)
    {
    	// A null argument leaves the previous serial number unchanged; other values are stored
    	// trimmed, so " X1 " becomes "X1".
    	if (null != aUPSSerialNumber) {
            theUPSSerialNumber = aUPSSerialNumber.trim();
    	}
    }
    public String getUPSSerialNumber()
    {
    	// Guards against a null field and returns "" instead.
    	if (null == theUPSSerialNumber) {
    		return("");
    	}
        return(theUPSSerialNumber);
    }

    //------------------------------------------------------------------------------------------------------
    //  Notify all registered TransitionLister of state transitions
    //------------------------------------------------------------------------------------------------------
    private void notifyStateTransitionListeners(final StateTransitionSignal aStateTransitionSignal)
    {
        // Listeners are called one after another on the state machine's thread, inside the entry
        // or exit action that triggered them.
        for(IAgentHsmStateTransitionListener aIPowerDevice : theAgentHsmStateTransitionListener)
        {

            // Each call is wrapped separately, so an exception from one listener is logged and the
            // remaining listeners are still notified.
            try{aIPowerDevice.stateTransitionNotify(aStateTransitionSignal);}
            catch(Exception aE)
            {
                theLogger.error(String.format("notifyStateTransitionListeners(%s) failed when notifying listener: %s, Exception: %s",aStateTransitionSignal, aIPowerDevice, aE));
            }
        }
    }
    //------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------
    //  Notify all registered Detector call backs of a state transitions
    //------------------------------------------------------------------------------------------------------
    private void notifyDetectcallbackListeners(final boolean isUSPDetected)
    {
        // Called with true from CommEstState entry and from UpsOnState on COMMS_EST, and with
        // false from CommLostState entry.
        for(IDetectCallback aIDetectCallback : theDetectCallbackListeners)
        {
            try
            {
                theLogger.debug(String.format("notifyDetectcallbackListeners(%b) on %s - called)", isUSPDetected, aIDetectCallback.getClass().getSimpleName()));
                if(isUSPDetected)
                {
                	// A device counts as new when its serial number differs from
                	// thePreviousSerialNumber; with a null previous value, as when no storage was
                	// given, the first detection compares unequal and is reported as new.
                	boolean isNewDeviceConnected = false;
                	if(!theUPSSerialNumber.equals(thePreviousSerialNumber))
                	{
                		theLogger.info(String.format("The detected device(sn: %s) is different from the previous connected device(sn: %s)",
                				                      theUPSSerialNumber, thePreviousSerialNumber));
                		isNewDeviceConnected = true;
                		// The remembered serial number is updated before the storage write, so it
                		// changes even if writeData then fails.
                		thePreviousSerialNumber = theUPSSerialNumber.trim();
                		if(thePermanentStorage != null)
                		{
                            // A StorageEntryException or other exception from writeData is caught
                            // below and logged, and deviceDetected is not called for this
                            // listener.
                            thePermanentStorage.writeData(theComponentID, kDeviceSerialNumber, thePreviousSerialNumber);
                		}
                	}
                    // Passes the model and serial number last set through the setters; they may
                    // still be "" if nothing set them before the link came up.
                    aIDetectCallback.deviceDetected(theUPSModelName, theUPSSerialNumber, isNewDeviceConnected);
                }
                else
                {
                    // Fields are cleared before the callback, so deviceCommsLost always receives
                    // "" for both values, and a later detection needs the setters to be called
                    // again.
                    theUPSModelName = "";
                    theUPSSerialNumber = "";
                    aIDetectCallback.deviceCommsLost(theUPSModelName, theUPSSerialNumber);
                }
            }
            catch(Exception aE)
            {
                // The exception itself is not included in this message, only the listener; the
                // loop continues with the next listener.
                theLogger.error(String.format("notifyDetectcallbackListeners() failed when notifying listener: %s",aIDetectCallback));
            }
        }
    }
    //------------------------------------------------------------------------------------------------------

	//------------------------------------------------------------------------------------------------------
    //  Generate additional log entries in the AgentHSM
	//------------------------------------------------------------------------------------------------------
	private AgentHsmSignal getSignal(final QEvent aQEvent, QState aCurrentState)
	{
		// Called first in every state handler except InitialState; a null event would fail on
		// getSignal(). The debug line is printed only for signal ordinals above 1 and only when it
		// differs, ignoring case, from the last one printed.
		final AgentHsmSignal theSignal = AgentHsmSignal.decodeSignal(aQEvent.getSignal());
		// Output received signals to the log
        // Note - the lowest signal ordinals are filtered out
		if(theLogger.isDebugEnabled() && theSignal.ordinal() > 1)
		{
			// Example message: "State: COMM_EST_STATE\t received signal: UPS_ONLINE", built from
			// the handler's own toString, not from the framework's active state.
			String aLogMessage = printSignal(aCurrentState.toString(),theSignal);
			// Consecutive identical messages are dropped, so a signal bubbling through several
			// handlers still logs once per handler name.
			if(!aLogMessage.equalsIgnoreCase(thePreviouslyLoggedTransition))
			{
				theLogger.debug(aLogMessage);
				thePreviouslyLoggedTransition = aLogMessage;
			}
		}

		// The framework's active state is compared with the one last logged; since every handler
		// calls this method, a change is logged the first time any handler runs after the
		// transition.
		QState theCurrentHsmState = getHsmState();
		if(!thePreviousState.equals(theCurrentHsmState))
		{
			// Uses toString of both states, so ActiveState and InitialState show their class names
			// and the others show their name constants.
			theLogger.info(String.format("State Change %s -> %s", thePreviousState, theCurrentHsmState));
			thePreviousState = theCurrentHsmState;
		}
		return theSignal;
	}
	/**
	 * Only builds the string; logging and de-duplication are done by getSignal.
	 */
	private String printSignal( String aStateName, AgentHsmSignal aSignal)
	{
		return(String.format("State: %s\t received signal: %s",aStateName, aSignal.toString()));
	}
}
