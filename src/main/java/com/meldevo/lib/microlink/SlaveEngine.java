package com.meldevo.lib.microlink;

import com.codingknights.qf.QFJManager;
import com.codingknights.qf.TickGenerator;
import com.meldevo.lib.microlink.interfaces.IDeviceTranslator;
import com.meldevo.lib.microlink.interfaces.IMicroLinkSlaveClient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the slave side of a MicroLink link: a QF service with its tick thread, the MicroLinkSlaveHSM and the
 * MicroLinkTranslator over the device. Writes go to the HSM with queueMessage.
 */
public class SlaveEngine
{
    private static final Logger theLogger = LogManager.getLogger(SlaveEngine.class);

    /**
     * The same period is passed to the HSM, so its timeouts are counted in 100 ms ticks.
     */
    private static final int kMillisPerTick = 100;
    private static final int kMaxSignals = 18;

    private final TickGenerator theTicker;
    private final Thread theTickThread;
    private final MicroLinkTranslator theTranslator;
    private final MicroLinkSlaveHSM theHsm;

    /**
     * Starts the link; returns once the HSM has made its initial transition (rows are read in the background).
     * @param translator not yet initialised translator (a device such as the MicroLink master emulation may need it
     *                   before it exists), or null
     */
    public SlaveEngine(MicroLinkTranslator translator, IDeviceTranslator device, IMicroLinkSlaveClient client) throws InterruptedException
    {
        theTicker = new TickGenerator(kMillisPerTick);
        QFJManager service = new QFJManager(theTicker);
        service.init(kMaxSignals, 1);
        theTickThread = new Thread(theTicker, "MicroLinkSlave ticks");
        // As a daemon, the tick thread does not keep the JVM alive.
        theTickThread.setDaemon(true);
        // Ticks run before the translator and the HSM exist, so timers they arm during
        // construction get ticks.
        theTickThread.start();
        // A new translator is made only when none is passed in. Either way, init runs here, before
        // the HSM uses it.
        theTranslator = (translator == null) ? new MicroLinkTranslator() : translator;
        theTranslator.init(device, service);
        theHsm = new MicroLinkSlaveHSM(theTranslator, service, kMillisPerTick, client);
        // The watchdog starts last, once the HSM is fully built.
        theHsm.startHsmWatchDog();
    }

    public SlaveEngine(IDeviceTranslator device, IMicroLinkSlaveClient client) throws InterruptedException
    {
        this(null, device, client);
    }

    /** Queues a write; the result comes through MicroLinkSetMessage.waitForResult. */
    public void queueMessage(MicroLinkSetMessage message)
    {
        theHsm.queueMessage(message);
    }

    public void sendShutdownStartedSignal()
    {
        theHsm.sendShutdownStartedSignal();
    }

    public boolean isMonitoring()
    {
        return theHsm.isMonitoring();
    }

    /** Stops the HSM (closes the device) and the tick thread. Not from the HSM thread. */
    public boolean stop()
    {
        // The HSM is stopped before the tick thread is interrupted. The tick thread is interrupted
        // even when stopping fails.
        boolean stopped = theHsm.stopAndCleanup();
        theTickThread.interrupt();
        theLogger.debug("SlaveEngine stopped: " + stopped);
        return stopped;
    }
}
