package com.meldevo.components.MicrolinkSlave.Device.Interfaces;

import com.meldevo.components.MicrolinkSlave.Exceptions.CommunicationException;
import com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException;
import com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;

/**
 * The agent's link to the UPS.
 */
public interface IMicroLinkSlave
{
    /**
     * Registered listeners receive the periodic updates for the usages they monitor.
     */
    void addDataUpdateListener(IDataUpdateListener listener);

    /** Starts the link; returns at once. */
    void startTranslator();

    /**
     * Counterpart of startTranslator.
     */
    void stopTranslator();

    /** FQUNs selected by an XPath over the device DOM (/root/namespace[@name]/collection[@name]/usage[@name]/fqun). */
    String[] getFQUN(String xpath) throws CommunicationException;

    /**
     * Gives the usage's name, access and size in bytes, which are needed to read what getData
     * returns.
     */
    IUsageDescriptor getUsageDescriptor(String fqun) throws CommunicationException;

    IUsageData getData(String fqun) throws CommunicationException;

    /** Writes a usage; returns when the UPS has taken it. */
    void setData(String fqun, Object value) throws CommunicationException, MicroLinkWriteException, InvalidValueException;

    void sendShutdownStartedSignal();
}
