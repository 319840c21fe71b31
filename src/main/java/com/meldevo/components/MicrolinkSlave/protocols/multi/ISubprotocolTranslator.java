package com.meldevo.components.MicrolinkSlave.protocols.multi;

import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.Interfaces.IDeviceIdentity;
import com.meldevo.components.MicrolinkSlave.stubs.ObjectId;

/**
 * One protocol of a BaseMultiProtocolTranslator.
 */
public interface ISubprotocolTranslator
{
    IDeviceIdentity detectDevice(ICommParameters commParameters);

    int setValue(ObjectId objectId, Object value);

    /**
     * Takes the same parameter types that detectDevice takes and returns, so a detected identity
     * can be passed straight in.
     */
    void startMonitoring(ICommParameters commParameters, IDeviceIdentity deviceIdentity);

    void stopMonitoring();

    /** @return false if monitoring has to be started anew */
    boolean resumeMonitoring();
}
