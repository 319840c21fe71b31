/*
 * Base class for a MicroLink slave client. startProcessing marks it active, calls the subclass
 * init, then builds the device translator and SlaveEngine on a daemon thread. Engine callbacks
 * arrive in microlinkUpdate and go to the subclass processUpdate. stopProcessing clears the active
 * flag and takes the engine under the instance lock, stops the engine, and calls term. The flag,
 * checked under that same lock, keeps a stop that races the start from leaving an engine running.
 */
package com.meldevo.components.MicrolinkSlave.protocols.microlink;

import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolResourceLoader;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptorFactory;
import com.meldevo.components.MicrolinkSlave.protocols.usb.USBMicroLinkDeviceTranslator;
import com.meldevo.components.MicrolinkMaster.MicrolinkMasterEngine;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.SerialPowerSource;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SimpleSignalingPowerSource.SimpleSignalingPowerSource;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.USBPowerSource;
import com.meldevo.lib.microlink.MicroLinkTranslator;
import com.meldevo.lib.microlink.SerialTranslator;
import com.meldevo.lib.microlink.SlaveEngine;
import com.meldevo.lib.microlink.interfaces.IDeviceTranslator;
import com.meldevo.lib.microlink.interfaces.IMicroLinkSlaveClient;
import com.meldevo.lib.microlink.interfaces.IMicrolinkUpdate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A client of the MicroLink slave engine: starts the link to the device chosen by the protocol id (on its own thread,
 * so startProcessing does not block) and gets the snapshots in processUpdate.
 */
public abstract class MicroLinkSlaveClient implements IMicroLinkSlaveClient
{
    private static final Logger theLogger = LogManager.getLogger(MicroLinkSlaveClient.class);

    /** Tells a client whether its run (execution counter) is still the current one. */
    public interface IMicroLinkSlaveClientRunner
    {
        boolean shouldIRun(long executionCounter);
    }

    protected IUsageDescriptorFactory theXmlInterpreter;
    /**
     * Set by the starter thread and read without the lock in sendShutdownStartedSignal. It is null
     * before the engine is built and after stopProcessing.
     */
    protected volatile SlaveEngine theSlaveEngine;
    protected ICommParameters theCommParameters;
    /**
     * Written only together with the engine's creation or removal under this object's lock, which
     * makes start and stop mutually exclusive on it.
     */
    protected volatile boolean theActiveFlag = false;
    protected Object theCommStateTaskMutex;
    protected IMicroLinkSlaveClientRunner theRunner;
    /**
     * The run number given by the runner, kept for the runner's shouldIRun check.
     */
    protected long theAssociatedExecutionCounter;
    protected IProtocolResourceLoader theResourceLoader;

    public MicroLinkSlaveClient(long id, Object lock, IMicroLinkSlaveClientRunner runner, ICommParameters commParameters,
        IProtocolResourceLoader resourceLoader)
    {
        theAssociatedExecutionCounter = id;
        theCommStateTaskMutex = lock;
        theRunner = runner;
        theCommParameters = commParameters;
        theResourceLoader = resourceLoader;
    }

    public void startProcessing()
    {
        // The flag is set before init and the thread start, so the starter thread sees the client
        // as active unless stopProcessing has run since.
        theActiveFlag = true;
        init();
        Thread starter = new Thread(this::startEngine, getThreadName());
        // A daemon thread, so an unfinished start does not keep the JVM alive.
        starter.setDaemon(true);
        starter.start();
    }

    private void startEngine()
    {
        try
        {
            // One translator per start, shared by the device translator and the engine built from
            // it.
            MicroLinkTranslator translator = new MicroLinkTranslator();
            IDeviceTranslator device = createDeviceTranslator(translator);
            if (device == null)
            {
                // With an unsupported protocol id, no engine is made: the client stays active but
                // gets no updates.
                theLogger.error("No MicroLink device translator for protocol " + theCommParameters.getProtocolId());
                return;
            }
            synchronized (this)
            {
                // If stopProcessing ran while the device translator was being built, no engine is
                // created.
                if (theActiveFlag)
                {
                    theSlaveEngine = new SlaveEngine(translator, device, this);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while building leaves theSlaveEngine null; it is only logged.
            theLogger.error("Could not start the MicroLink link", e);
        }
    }

    /** The transport for the protocol id: serial, USB, or the MicroLink master emulation. */
    protected IDeviceTranslator createDeviceTranslator(MicroLinkTranslator translator) throws Exception
    {
        switch (theCommParameters.getProtocolId())
        {
            case ICommParameters.kProtocolSerialMicroLink:
                return new SerialTranslator(theCommParameters.getCommProperty(ICommParameters.kSerialPortPropertyName),
                    theCommParameters.getDelayBetweenWriteAndRead());
            // The serial number passed is null, so no particular UPS is preferred on detection.
            case ICommParameters.kProtocolUSBMicrolink:
                return new USBMicroLinkDeviceTranslator(theCommParameters, theResourceLoader, translator, null);
            case ICommParameters.kProtocolSerialSimple:
            case ICommParameters.kProtocolSerialSimpleShareUps:
                // Both simple-signaling protocol ids get the same kind of power source.
                return new MicrolinkMasterEngine(translator, new SimpleSignalingPowerSource());
            case ICommParameters.kProtocolUSBUpslink:
            case ICommParameters.kProtocolUSBBackUPS:
                return new MicrolinkMasterEngine(translator, new USBPowerSource());
            case ICommParameters.kProtocolSerialUpslink:
                return new MicrolinkMasterEngine(translator, new SerialPowerSource(theCommParameters.getCommProperty(ICommParameters.kSerialPortPropertyName)));
            default:
                // This null is handled by startEngine.
                return null;
        }
    }

    /** Stops the link and closes the device. */
    public void stopProcessing()
    {
        SlaveEngine engine;
        synchronized (this)
        {
            // Clearing the flag and taking the engine in one locked step means a starting thread
            // either sees inactive or has already stored its engine, which is then stopped here.
            theActiveFlag = false;
            engine = theSlaveEngine;
            theSlaveEngine = null;
        }
        if (engine != null)
        {
            engine.stop();
        }
        // term runs even if no engine was ever built, pairing with init in startProcessing.
        term();
    }

    public void sendShutdownStartedSignal()
    {
        // A local copy, since stopProcessing may null the field at the same time. There is no
        // signal when no engine exists.
        SlaveEngine engine = theSlaveEngine;
        if (engine != null)
        {
            engine.sendShutdownStartedSignal();
        }
    }

    @Override
    public void microlinkUpdate(IMicrolinkUpdate update)
    {
        processUpdate(update);
    }

    protected abstract void processUpdate(IMicrolinkUpdate update);

    /**
     * Runs on the caller's thread before the starter thread exists.
     */
    protected abstract void init();

    /**
     * Runs after the engine has been stopped.
     */
    protected abstract void term();

    /**
     * Names the starter thread.
     */
    protected abstract String getThreadName();
}
