/*
 * Runs the MicroLink sub-protocol by keeping at most one MicroLinkSlaveMonitorClient referenced at
 * a time, tagged with an increasing execution counter. startMonitoring and stopMonitoring replace
 * or clear that client under the instance lock. Every query, write and detection call is forwarded
 * to the current client, or gets a fixed "no device" answer when there is none. The client, as
 * runner, asks shouldIRun with its counter, so a superseded run learns it is no longer current.
 * Data update listeners live here across runs and are handed to each new client.
 */
package com.meldevo.components.MicrolinkSlave.protocols.microlink;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException;
import com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException;
import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.Interfaces.IDeviceIdentity;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolResourceLoader;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolTranslatorClient;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.components.MicrolinkSlave.protocols.BaseProtocolTranslator;
import com.meldevo.components.MicrolinkSlave.protocols.multi.ISubprotocolTranslator;
import com.meldevo.components.MicrolinkSlave.stubs.ObjectId;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The MicroLink sub-protocol: runs one MicroLinkSlaveMonitorClient per monitoring run and answers the data
 * queries from it.
 */
public class MicroLinkProtocolTranslator extends BaseProtocolTranslator
    implements ISubprotocolTranslator, MicroLinkSlaveClient.IMicroLinkSlaveClientRunner
{
    private static final Logger theLogger = LogManager.getLogger(MicroLinkProtocolTranslator.class);

    private final IProtocolResourceLoader theResourceLoader;
    private final Map<String, Serializable> theMicrolinkUsageMap;
    private final IAgentHsm theAgentHsm;
    /**
     * Listeners outlive the individual monitoring runs. The same list is given to every client
     * created in startMonitoring.
     */
    private final CopyOnWriteArrayList<IDataUpdateListener> theDataUpdateListeners = new CopyOnWriteArrayList<IDataUpdateListener>();
    /**
     * Volatile so that accessors on other threads see the current client without taking the lock.
     * It is null between runs.
     */
    private volatile MicroLinkSlaveMonitorClient theMonitorClient;
    /**
     * Written only inside the synchronized startMonitoring, where it is incremented once per run.
     */
    private long theExecutionCounter = 0;

    public MicroLinkProtocolTranslator(IProtocolTranslatorClient client, Object mutex, IProtocolResourceLoader resourceLoader,
        Map<String, Serializable> microlinkUsageMap, IAgentHsm agentHsm)
    {
        super(client, mutex, true);
        theResourceLoader = resourceLoader;
        theMicrolinkUsageMap = microlinkUsageMap;
        theAgentHsm = agentHsm;
    }

    @Override
    public IDeviceIdentity detectDevice(ICommParameters commParameters)
    {
        // The field is read once into a local, as in the other accessors, so a concurrent
        // stopMonitoring cannot null it between the check and the call.
        MicroLinkSlaveMonitorClient client = theMonitorClient;
        // The given parameters are not used: detection only reports the identity held by the
        // running client, and null when nothing runs.
        return (client == null) ? null : client.getDeviceIdentity();
    }

    @Override
    public int setValue(ObjectId objectId, Object value)
    {
        MicroLinkSlaveMonitorClient client = theMonitorClient;
        // Without a running client the write fails with the client's kNoDevice code.
        return (client == null) ? MicroLinkSlaveMonitorClient.kNoDevice : client.setValue(objectId, value);
    }

    @Override
    public synchronized void startMonitoring(ICommParameters commParameters, IDeviceIdentity deviceIdentity)
    {
        // The old run is stopped first. After the increment below, its counter no longer matches:
        // with runs 1 then 2, shouldIRun(1) becomes false.
        stopMonitoring();
        MicroLinkSlaveMonitorClient client = new MicroLinkSlaveMonitorClient(++theExecutionCounter, theMutex, this, theClient,
            theMicrolinkUsageMap, commParameters, null, theResourceLoader, theAgentHsm);
        client.addDataUpdateListeners(theDataUpdateListeners);
        // The client is published before processing starts, so shouldIRun already holds for the
        // new counter when the client begins.
        theMonitorClient = client;
        client.startProcessing();
    }

    @Override
    public synchronized void stopMonitoring()
    {
        MicroLinkSlaveMonitorClient client = theMonitorClient;
        // The field is cleared before stopping, so calls arriving during shutdown get the
        // no-client answers instead of reaching a stopping client.
        theMonitorClient = null;
        if (client != null)
        {
            theLogger.debug("stopMonitoring() - stopping the MicroLink link");
            client.stopProcessing();
        }
    }

    @Override
    public boolean resumeMonitoring()
    {
        // Always false, so the caller has to start monitoring anew.
        return false;
    }

    @Override
    public boolean shouldIRun(long executionCounter)
    {
        // True only for the newest counter while a client exists. After stopMonitoring, even the
        // latest counter gets false.
        return executionCounter == theExecutionCounter && theMonitorClient != null;
    }

    public String[] getFQUN(String xpath)
    {
        MicroLinkSlaveMonitorClient client = theMonitorClient;
        // Returns an empty array rather than null when no link runs.
        return (client == null) ? new String[0] : client.getFQUN(xpath);
    }

    public IUsageDescriptor getUsageDescriptor(String fqun)
    {
        MicroLinkSlaveMonitorClient client = theMonitorClient;
        return (client == null) ? null : client.getUsageDescriptor(fqun);
    }

    public IUsageData getData(String fqun)
    {
        MicroLinkSlaveMonitorClient client = theMonitorClient;
        return (client == null) ? null : client.getData(fqun);
    }

    public void setData(String fqun, Object value) throws MicroLinkWriteException, InvalidValueException
    {
        MicroLinkSlaveMonitorClient client = theMonitorClient;
        if (client == null)
        {
            // A write without a running link is refused, not queued.
            throw new InvalidValueException("MicroLink link not running");
        }
        client.setData(fqun, value);
    }

    public void sendShutdownStartedSignal()
    {
        MicroLinkSlaveMonitorClient client = theMonitorClient;
        if (client != null)
        {
            client.sendShutdownStartedSignal();
        }
    }

    public void addDataUpdateListener(IDataUpdateListener listener)
    {
        // addIfAbsent keeps a listener registered twice only once.
        theDataUpdateListeners.addIfAbsent(listener);
    }

    public CopyOnWriteArrayList<IDataUpdateListener> getDataUpdateListeners()
    {
        // Returns the live list itself, so the caller's changes affect the listeners given to
        // later runs.
        return theDataUpdateListeners;
    }
}
