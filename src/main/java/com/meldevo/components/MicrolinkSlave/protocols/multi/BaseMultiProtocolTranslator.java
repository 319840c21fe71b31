/*
 * Holds up to four sub-protocol translators indexed by protocol id, picks one as current, and
 * forwards monitoring, writes and MicroLink queries to it. startMonitoring runs an
 * InitializingCommStateTask at once under the shared mutex. The task calls back into
 * taskDetectDevice, taskCommEstablished or taskCommNotEstablished, which move the comm and
 * monitoring states, and it checks shouldIRun so that only a task holding the current execution
 * counter acts. Model updates reach the client only while communication is established; before
 * that, a no-comm cache is sent instead.
 */
package com.meldevo.components.MicrolinkSlave.protocols.multi;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.components.MicrolinkSlave.Exceptions.CommunicationException;
import com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException;
import com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException;
import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.Interfaces.IDeviceIdentity;
import com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolTranslator;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolTranslatorClient;
import com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache;
import com.meldevo.components.MicrolinkSlave.Interfaces.ITaskRunner;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.components.MicrolinkSlave.protocols.BaseProtocolTranslator;
import com.meldevo.components.MicrolinkSlave.protocols.DeviceDetectionException;
import com.meldevo.components.MicrolinkSlave.protocols.InitializingCommStateTask;
import com.meldevo.components.MicrolinkSlave.protocols.microlink.MicroLinkProtocolTranslator;
import com.meldevo.components.MicrolinkSlave.stubs.ObjectId;

import java.io.Serializable;
import java.util.Map;
import java.util.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class BaseMultiProtocolTranslator extends BaseProtocolTranslator implements IProtocolTranslator, IProtocolTranslatorClient, ITaskRunner
{
    private final static Logger theLogger = LogManager.getLogger(BaseMultiProtocolTranslator.class);

    /**
     * Returned by setValue whenever the write was not handed to a sub-translator.
     */
    public final static int kNoDevice = -11;
    
    /**
     * Protocol ids double as indexes into theSupportedPTs, so each must stay below nProtocols (4).
     */
    public final static int kProtocolUnknown = 0;
    public final static int kProtocolUpsLink = 1;
    public final static int kProtocolMicroLink = 2;
    public final static int kProtocolUSBHid = 3;
    
    protected final static int kProtocolIdDefault = kProtocolMicroLink;

    protected final static int nProtocols = 4;

    protected int protocolId;

    protected Map<String,Serializable> theMicrolinkUsageMap;

    /**
     * Receives monitoring, writes and queries; it is null only when no slot holds a translator.
     */
    private ISubprotocolTranslator theBaseMultiCurrentPT;

    /**
     * Slot i holds the translator for protocol id i, or null if that protocol is not supported.
     */
    protected ISubprotocolTranslator[] theSupportedPTs; // this should be the only place you have to add a ul proptocol translaor!

    protected IAgentHsm theAgentHsm;

    protected ICommParameters theCommParameters;

    protected IDeviceIdentity theDeviceIdentity;

    private Timer theMonitoringThread;

    private InitializingCommStateTask theMonitoringTask;

    private final static int kDeviceCommEst = 0;

    private final static int kDeviceCommNotEst = 1;

    private final static int kDeviceCommLost = 2;

    /**
     * Set to 1 before monitoring starts, 0 while monitoring, 2 after a stop with a timer, and 3
     * after a failed connection. setValue refuses writes in states 1 and 2, and the query methods
     * require 0.
     */
    private int theMonitoringState = 1;

    /**
     * One of the three kDeviceComm constants. updateData, setValue and the query methods act only
     * when it is kDeviceCommEst.
     */
    private int theDeviceCommState = kDeviceCommNotEst;

    /**
     * Last no-comm cache sent to the client; each later failure builds the next cache from it.
     */
    protected NoCommUpdatablePublicDataCache theNoCommModelDataCache = null;

    /**
     * Incremented on each stop so we can make sure only the 
     * monitoring task with the current call can run
     */
    protected long theExecutionCounter = 0L;

    /**
     * Interval used to detect UPS every 30 seconds at startup.
     */
    protected static final long kStartCommDetectInterval = 30000L;

    /**
     * Interval used to detect UPS every 30 seconds after communication is lost.
     */
    protected static final long kCommLostDetectInterval = 30000L;

    /**
     * Creates the translator and selects the current sub protocol translator:
     * the default protocol if supported, otherwise the first supported one.
     *
     * @param client The regular BaseProtocolTranslator Client parent constructor
     * @param theMutex The regular BaseProtocolTranslator theMutex constructor 
     * @param theMicrolinkUsageMap This is need for the MicrolinkProtocolTranslator
     * and all subclasses of that class.
     * @param theAgentHsm The agent HSM
     */
    public BaseMultiProtocolTranslator(IProtocolTranslatorClient client,
            Object theMutex,
            Map<String,Serializable> theMicrolinkUsageMap,
            IAgentHsm theAgentHsm)
    {
        super(client, theMutex, true);
        this.theMicrolinkUsageMap = theMicrolinkUsageMap;
        this.theAgentHsm = theAgentHsm;
        // This is called from the constructor, so a subclass override runs before the subclass's
        // own field initializers and must not rely on them.
        theSupportedPTs = initSupportedPTs();
        protocolId = kProtocolIdDefault;
        // Example: if MicroLink (id 2) is supported, it becomes current; if slot 2 is null but
        // slot 1 is filled, the loop below picks slot 1.
        theBaseMultiCurrentPT = theSupportedPTs[protocolId];
        if (theBaseMultiCurrentPT == null)
        {
            //protocol not supported, find a protocol which is supported
            for (int protId = 0; protId < theSupportedPTs.length; protId++)
            {
                ISubprotocolTranslator pt = theSupportedPTs[protId];
                if (pt != null)
                {
                    theBaseMultiCurrentPT = pt;
                    break;
                }
            }
        }
        if (theBaseMultiCurrentPT == null)
        {
            // With no translator at all, the base class is told the protocol is unsupported; the
            // null checks in the methods below keep them from failing.
            theIsProtocolSupportedFlag = false;
        }
    }

    /**
     * The default gives four empty slots, so a subclass must override this to support any
     * protocol.
     */
    protected ISubprotocolTranslator[] initSupportedPTs()
    {
        return new ISubprotocolTranslator[nProtocols];
    }

    public IDeviceIdentity detectDevice(ICommParameters theCommParameters)
    {
        IDeviceIdentity theDeviceIdentity = null;
        if (theLogger.isDebugEnabled()) theLogger.debug("Obtaining Lock");
        synchronized (theMutex)
        {
            if (theLogger.isDebugEnabled()) theLogger.debug("Lock Obtained");
            // Tries the supported translators in protocol-id order and returns the first non-null
            // identity, or null if none finds a device.
            for (int protId = 0; protId <theSupportedPTs.length ; protId++)
            {
                ISubprotocolTranslator pt = theSupportedPTs[protId];
                if (pt != null)
                {
                    if (theLogger.isDebugEnabled()) theLogger.debug("Detect for " + theSupportedPTs[protId]);
                    theDeviceIdentity = pt.detectDevice(theCommParameters);
                    if (theDeviceIdentity != null)
                    {
                        if (theLogger.isDebugEnabled()) theLogger.debug("Device found = "
                                + theDeviceIdentity.getUPSModelName() + " " + theDeviceIdentity.getUPSSerialNumber());
                        break;
                    }
                }
            }
        }
        if (theLogger.isDebugEnabled()) theLogger.debug("Lock Released");
        return theDeviceIdentity;
    }

    public int setValue(ObjectId oid, Object data)
    {
        int result = kNoDevice;
        if (theLogger.isDebugEnabled()) theLogger.debug("Obtaining Lock");
        synchronized (theMutex)
        {
            if (theLogger.isDebugEnabled()) theLogger.debug("Lock Obtained");
            // Writes go through only after monitoring has started and not been stopped, and once
            // communication is established; otherwise kNoDevice is returned.
            if (theMonitoringState != 1 && theMonitoringState != 2 && theDeviceCommState == kDeviceCommEst)
            {
                if (theBaseMultiCurrentPT != null)
                {
                result = theBaseMultiCurrentPT.setValue(oid, data);
                }
            }
        }
        if (theLogger.isDebugEnabled()) theLogger.debug("Lock Released");
        return result;
    }

    public void startMonitoring(ICommParameters theCommParameters,
            IDeviceIdentity theDeviceIdentity)
    {
        if (theLogger.isDebugEnabled()) theLogger.debug("startMonitoring() - Obtaining Lock");
        synchronized (theMutex)
        {
            if (theLogger.isDebugEnabled()) 
            {
                theLogger.debug("Lock Obtained");
                theLogger.debug("startMonitoring() - " + theExecutionCounter + ":Starting Monitoring");
            }
            // Restarting while already monitoring stops first, which bumps the execution counter
            // so the earlier task no longer passes shouldIRun.
            if(theMonitoringState == 0 
                    || theMonitoringState == -10 )
            {
                stopMonitoring();
            }
            theMonitoringState = 0;
            this.theCommParameters = theCommParameters;
            this.theDeviceIdentity = theDeviceIdentity;

            // The task gets the current counter, so it stays valid only until the next
            // stopMonitoring changes that counter. Its first run happens here while the mutex is
            // still held.
            theMonitoringTask = new InitializingCommStateTask(theExecutionCounter, theMutex, this, kStartCommDetectInterval);
			theMonitoringTask.executeTask(); //run first one immediately
            if(theLogger.isDebugEnabled()){
            	theLogger.debug("startMonitoring() - " + theExecutionCounter + ":Monitoring Started");
            }
        }
        if (theLogger.isDebugEnabled()) theLogger.debug("startMonitoring() - Lock Released");
    }

    public void stopMonitoring()
    {
        if (theLogger.isDebugEnabled()) theLogger.debug("stopMonitoring() - Obtaining Lock");
        synchronized (theMutex)
        {
            if (theLogger.isDebugEnabled()) theLogger.debug("stopMonitoring() - Lock Obtained");
            // Wraps to 0 at Long.MAX_VALUE instead of overflowing to a negative value; either way
            // the new value differs from the one any existing task holds.
            if(theExecutionCounter == Long.MAX_VALUE )
            {
                theExecutionCounter = 0;
            }
            else
            {
                theExecutionCounter++;
            }
            if (theMonitoringThread != null)
            {
                if (theLogger.isInfoEnabled()) theLogger.info("stopMonitoring() - " + theExecutionCounter + ":Stopping Monitoring");
                // With a timer present, both states are reset to stopped and not established. The
                // other branch cancels the task and stops the sub-translator but leaves both
                // states unchanged.
                theMonitoringState = 2;
                theDeviceCommState = kDeviceCommNotEst;
                if (theMonitoringTask != null)
                {
                    theMonitoringTask.cancel();
                    theMonitoringTask = null;
                }
                theMonitoringThread.cancel();
                theMonitoringThread = null;
                //call stopmonitoring on base
                if (theBaseMultiCurrentPT != null)
                {
                    theBaseMultiCurrentPT.stopMonitoring();
                }
                if (theLogger.isDebugEnabled()) theLogger.debug("stopMonitoring() - " + theExecutionCounter + ":Monitoring Stopped");
            }
            else
            {
                if (theLogger.isInfoEnabled()) theLogger.info("stopMonitoring() - theMonitoringThread == null");
                if (theMonitoringTask != null)
                {
                    theLogger.trace("cancelling monitoring task");
                    theMonitoringTask.cancel();
                    theMonitoringTask = null;
                }

                if (theBaseMultiCurrentPT != null)
                {
                    theLogger.trace("stopping monitoring task");
                    theBaseMultiCurrentPT.stopMonitoring();
                }
                theLogger.info("stopMonitoring() - DONE");
            }
        }
        if (theLogger.isDebugEnabled()) theLogger.debug("stopMonitoring() - Lock Released");
    }

    public void updateData(IPublicDataCache theCurrentDataSet)
    {
        //handle the data object according
        if (!(theCurrentDataSet instanceof IMicroLinkUpdatablePublicDataCache))
        {
            if (theLogger.isDebugEnabled()) theLogger.debug("passed in IPublicDataCache is not an instanceof IMicroLinkUpdatablePublicDataCache");
            return;
        }
        // Drops updates until taskDetectDevice has marked communication established; each
        // forwarded cache also refreshes the stored device identity.
        if (theDeviceCommState == kDeviceCommEst)
        {
            theDeviceIdentity = theCurrentDataSet.getDeviceIdentity();
            theClient.updateData(theCurrentDataSet);
        }
        else
        {
            if (theLogger.isDebugEnabled()) theLogger.debug(theExecutionCounter + ":Not forwarding model update because not Comm Established");
        }
    } 

    public int getMonitoringState()
    {
        return theMonitoringState;
    }

    /**
     * The monitoring task calls this with the counter it was created with; false means a stop or
     * restart has happened since then.
     */
    public boolean shouldIRun(long theExecutionCounter)
    {
        return theExecutionCounter == this.theExecutionCounter;
    }

    public IDeviceIdentity taskDetectDevice() throws DeviceDetectionException
    {
        IDeviceIdentity theReturnValue = null;
        // After a loss, the sub-translator is first asked to resume and is started afresh only if
        // resume returns false. On the first connection it is always started.
        if (theDeviceCommState == kDeviceCommLost)
        {
            // Communication is marked established before the sub-translator is resumed or started.
            theDeviceCommState = kDeviceCommEst;
            if(theBaseMultiCurrentPT != null)
            {
                if(!theBaseMultiCurrentPT.resumeMonitoring())
                {
                    theBaseMultiCurrentPT.startMonitoring(theCommParameters, theReturnValue);
                }
            }
        }
        else
        {
            //start up of the connection to the device
            theDeviceCommState = kDeviceCommEst;
            
            if (theBaseMultiCurrentPT != null)
            {
                theBaseMultiCurrentPT.startMonitoring(theCommParameters, theReturnValue);
            }
        }
        return theReturnValue;
    }

    public void taskCommEstablished(IDeviceIdentity theDeviceIdentity)
    {
        // Monitoring state 0 enables the query methods. Dropping the task reference means
        // stopMonitoring will not cancel this task.
        theMonitoringState = 0;
        theMonitoringTask = null;
    }

    public void taskCommNotEstablished(boolean initialState, Integer theErrorCode)
    {
        // Ignored once communication is established, so a late failure report cannot replace live
        // data with a no-comm cache.
        if (theDeviceCommState == kDeviceCommNotEst)
        {
            //start up of the connection to the device failed, send the no-comm data cache to the client
            if (initialState)
            {
                // The first failure builds the cache from the comm parameters; later failures
                // derive it from the previous cache with the new error code.
                theNoCommModelDataCache = new NoCommUpdatablePublicDataCache(theCommParameters,theErrorCode);
            }
            else
            {
                theNoCommModelDataCache = new NoCommUpdatablePublicDataCache(theNoCommModelDataCache,theErrorCode);
            }
            // setValue does not check for state 3, but it still refuses writes because
            // communication is not established.
            theMonitoringState = 3;
            theClient.updateData(theNoCommModelDataCache);
        }
    }

    public String[] getFQUN(String micolinkEnumValue) throws CommunicationException
    {
    	// Stays empty when the current translator is not a MicroLinkProtocolTranslator.
    	String[] fqun = new String[0];

    	if(theDeviceCommState != kDeviceCommEst )
    	{ 
    		throw new CommunicationException("theDeviceCommState != kDeviceCommEst");
    	}
    	if(theMonitoringState != 0)
    	{
    		throw new CommunicationException("theMonitoringState != kMonitoringDevice");
    	}

    	// Only the MicroLink translator answers these queries. For other protocols the defaults
    	// are returned: an empty array, null, or no write.
    	if(theBaseMultiCurrentPT instanceof MicroLinkProtocolTranslator )
    	{
    		MicroLinkProtocolTranslator theMicroLinkPT = (MicroLinkProtocolTranslator) theBaseMultiCurrentPT;
    		fqun = theMicroLinkPT.getFQUN(micolinkEnumValue);
    	}
    	
    	return fqun;
    }

    public IUsageDescriptor getUsageDescriptor(String micolinkEnumValue) throws CommunicationException
    {
    	IUsageDescriptor descriptor=null;

    	if(theDeviceCommState != kDeviceCommEst )
    	{ 
    		throw new CommunicationException("theDeviceCommState != kDeviceCommEst");
    	}
    	if(theMonitoringState != 0)
    	{
    		throw new CommunicationException("theMonitoringState != kMonitoringDevice");
    	}

    	if(theBaseMultiCurrentPT instanceof MicroLinkProtocolTranslator )
    	{
    		MicroLinkProtocolTranslator theMicroLinkPT = (MicroLinkProtocolTranslator) theBaseMultiCurrentPT;
    		descriptor = theMicroLinkPT.getUsageDescriptor(micolinkEnumValue);
    	}
    	return descriptor;
    }

    public IUsageData getData(String fqun) throws CommunicationException
    {
    	IUsageData usageData = null;
    	if(theDeviceCommState != kDeviceCommEst )
    	{ 
    		throw new CommunicationException("theDeviceCommState != kDeviceCommEst");
    	}
    	if(theMonitoringState != 0)
    	{
    		throw new CommunicationException("theMonitoringState != kMonitoringDevice");
    	}

    	if(theBaseMultiCurrentPT instanceof MicroLinkProtocolTranslator )
    	{
    		MicroLinkProtocolTranslator theMicroLinkPT = (MicroLinkProtocolTranslator) theBaseMultiCurrentPT;
    		usageData = theMicroLinkPT.getData(fqun);
    	}
    	return usageData;
    }

    public void setData(String fqun, Object data) throws CommunicationException, MicroLinkWriteException, InvalidValueException
    {
    	if(theDeviceCommState != kDeviceCommEst )
    	{ 
    		throw new CommunicationException("theDeviceCommState != kDeviceCommEst");
    	}
    	if(theMonitoringState != 0)
    	{
    		throw new CommunicationException("theMonitoringState != kMonitoringDevice");
    	}

    	if(theBaseMultiCurrentPT instanceof MicroLinkProtocolTranslator )
    	{
    		MicroLinkProtocolTranslator theMicroLinkPT = (MicroLinkProtocolTranslator) theBaseMultiCurrentPT;
    		theMicroLinkPT.setData(fqun, data); 
    	}

    }

    /**
     * Unlike the query methods, this and addDataUpdateListener check neither the communication nor
     * the monitoring state, and they do nothing for translators other than MicroLink.
     */
    public void sendShutdownStartedSignal()
    {
    	if(theBaseMultiCurrentPT instanceof MicroLinkProtocolTranslator )
    	{
    		MicroLinkProtocolTranslator theMicroLinkPT = (MicroLinkProtocolTranslator) theBaseMultiCurrentPT;
    		theMicroLinkPT.sendShutdownStartedSignal();
    	}
    }

    public void addDataUpdateListener(IDataUpdateListener the10msUpdateListener)
    {
    	if(theBaseMultiCurrentPT instanceof MicroLinkProtocolTranslator )
    	{
    		MicroLinkProtocolTranslator theMicroLinkPT = (MicroLinkProtocolTranslator) theBaseMultiCurrentPT;
    		theMicroLinkPT.addDataUpdateListener(the10msUpdateListener);
    	}
    }

}
