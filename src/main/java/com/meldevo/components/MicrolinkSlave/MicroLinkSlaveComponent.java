/*
 * Links the agent to the UPS through a single protocol translator, chosen once at construction
 * from the configured protocol ID. Listener registration, start and stop, FQUN lookup, descriptor
 * and data queries, writes and the shutdown-started signal are all forwarded to that translator.
 * The component is also the translator's client: updateData receives each pushed data cache,
 * updates the AgentHsm's model name and serial number when needed, and relays the Lynx DSP flag to
 * its own listeners when the flag changes.
 */
package com.meldevo.components.MicrolinkSlave;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.components.MicrolinkSlave.Exceptions.CommunicationException;
import com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException;
import com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException;
import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolTranslatorClient;
import com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.components.MicrolinkSlave.protocols.CommParameters;
import com.meldevo.components.MicrolinkSlave.protocols.multi.BaseMultiProtocolTranslator;
import com.meldevo.components.MicrolinkSlave.protocols.multi.SerialProtocolTranslator;
import com.meldevo.components.MicrolinkSlave.protocols.multi.USBProtocolTranslator;
import com.meldevo.interfaces.IMicrolinkSlaveConfigData;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The agent's UPS link: picks the protocol translator for MicroLinkPowerSource.ProtocolId (1 serial MicroLink,
 * else USB / master emulation), passes data queries and writes to it and tells the AgentHsm the UPS identity.
 */
public class MicroLinkSlaveComponent implements IMicroLinkSlave, IProtocolTranslatorClient
{
    private static final Logger theLogger = LogManager.getLogger(MicroLinkSlaveComponent.class);

    private final IAgentHsm theAgentHsm;
    /**
     * Every query, write and lifecycle call goes to this one instance, which is created in the
     * constructor and never replaced.
     */
    private final BaseMultiProtocolTranslator theTranslator;
    private final ICommParameters theCommParameters;
    /**
     * Used here only to relay Lynx DSP changes; iteration runs over a snapshot, so adding a
     * listener during notification does not disturb the loop.
     */
    private final CopyOnWriteArrayList<IDataUpdateListener> theListeners = new CopyOnWriteArrayList<IDataUpdateListener>();
    /**
     * Null means not yet known, so the first update with a UPS present always notifies; the null
     * check also comes before the unboxing comparison.
     */
    private Boolean theIsLynxDSP = null;

    public MicroLinkSlaveComponent(IMicrolinkSlaveConfigData configData, IAgentHsm agentHsm)
    {
        theAgentHsm = agentHsm;
        int protocolId = configData.getProtocolID();
        // A fresh lock object handed to the one translator created; nothing else here shares it.
        Object mutex = new Object();
        // Only the serial MicroLink ID selects the serial translator; every other value, including
        // unknown ones, falls through to the USB translator.
        if (protocolId == ICommParameters.kProtocolSerialMicroLink)
        {
            theTranslator = new SerialProtocolTranslator(this, mutex, configData.getMicrolinkUsageMap(), agentHsm);
        }
        else
        {
            theTranslator = new USBProtocolTranslator(this, mutex, null, configData.getMicrolinkUsageMap(), agentHsm);
        }
        // The protocol ID is passed as its decimal string, and the only declared property is the
        // serial port name; the configured port name is set on it whichever translator was chosen.
        CommParameters commParameters = new CommParameters(String.valueOf(protocolId), new String[] { ICommParameters.kSerialPortPropertyName });
        commParameters.setCommProperty(ICommParameters.kSerialPortPropertyName, configData.getPortName());
        commParameters.setDelayBetweenWriteAndRead(configData.getDelayBetweenWriteAndRead());
        theCommParameters = commParameters;
        theLogger.info("MicroLink slave for protocol " + protocolId + " port '" + configData.getPortName() + "'");
    }

    @Override
    public void addDataUpdateListener(IDataUpdateListener listener)
    {
        // addIfAbsent keeps duplicates out of the local list, so each listener hears each Lynx DSP
        // change once, while the translator receives every registration. A listener added after
        // the flag is known is not told the current value until the flag changes.
        theListeners.addIfAbsent(listener);
        theTranslator.addDataUpdateListener(listener);
    }

    @Override
    public void startTranslator()
    {
        // Only the communication parameters built in the constructor are passed; the device
        // identity argument is null.
        theTranslator.startMonitoring(theCommParameters, null);
    }

    @Override
    public void stopTranslator()
    {
        theTranslator.stopMonitoring();
    }

    @Override
    public String[] getFQUN(String xpath) throws CommunicationException
    {
        return theTranslator.getFQUN(xpath);
    }

    @Override
    public IUsageDescriptor getUsageDescriptor(String fqun) throws CommunicationException
    {
        return theTranslator.getUsageDescriptor(fqun);
    }

    @Override
    public IUsageData getData(String fqun) throws CommunicationException
    {
        return theTranslator.getData(fqun);
    }

    @Override
    public void setData(String fqun, Object value) throws CommunicationException, MicroLinkWriteException, InvalidValueException
    {
        theTranslator.setData(fqun, value);
    }

    @Override
    public void sendShutdownStartedSignal()
    {
        theTranslator.sendShutdownStartedSignal();
    }

    /** Each update with communication: UPS identity to the AgentHsm, Lynx DSP flag to the listeners. */
    @Override
    public void updateData(IPublicDataCache dataCache)
    {
        // Caches of another type, or without a UPS present, are ignored entirely, so neither the
        // identity nor the Lynx DSP flag is updated from them.
        if (!(dataCache instanceof IMicroLinkUpdatablePublicDataCache) || !dataCache.isUPSPresent())
        {
            return;
        }
        // String.valueOf turns a null serial into "null" so the comparison cannot throw. The
        // AgentHsm is updated when the UPS changed or the serials differ, for example a cache
        // serial "A1" against a stored "A0".
        if (theAgentHsm != null && (dataCache.isUPSChanged()
            || !String.valueOf(dataCache.getUPSSerialNumber()).equals(theAgentHsm.getSerialNumber())))
        {
            theAgentHsm.setUPSModelName(dataCache.getUPSModelName());
            theAgentHsm.setUPSSerialNumber(dataCache.getUPSSerialNumber());
        }
        boolean isLynxDSP = ((IMicroLinkUpdatablePublicDataCache) dataCache).isLynxDSP();
        // Only transitions are relayed: three updates of true, true and false notify the listeners
        // twice.
        if (theIsLynxDSP == null || theIsLynxDSP != isLynxDSP)
        {
            theIsLynxDSP = isLynxDSP;
            for (IDataUpdateListener listener : theListeners)
            {
                listener.setIsLynxDSP(isLynxDSP);
            }
        }
    }
}
