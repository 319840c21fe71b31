package com.meldevo.components.MicrolinkSlave.Interfaces;

import com.meldevo.components.MicrolinkSlave.stubs.ObjectId;

/**
 * A protocol translator: detects the device and monitors it for its client.
 */
public interface IProtocolTranslator
{
    IDeviceIdentity detectDevice(ICommParameters commParameters);

    /**
     * Reports the outcome as an int code rather than by throwing.
     */
    int setValue(ObjectId objectId, Object value);

    void startMonitoring(ICommParameters commParameters, IDeviceIdentity deviceIdentity);

    void stopMonitoring();

    String[] getCommParameterList();
}
