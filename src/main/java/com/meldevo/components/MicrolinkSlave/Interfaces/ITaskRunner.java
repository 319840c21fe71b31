/*
 * Callbacks for the communication state tasks: whether to run on a given execution count, the
 * monitoring state, device detection, and the outcome of establishing communication.
 */
package com.meldevo.components.MicrolinkSlave.Interfaces;

import com.meldevo.components.MicrolinkSlave.protocols.DeviceDetectionException;

/**
 * What the communication state tasks call back.
 */
public interface ITaskRunner
{
    boolean shouldIRun(long executionCounter);

    int getMonitoringState();

    IDeviceIdentity taskDetectDevice() throws DeviceDetectionException;

    void taskCommEstablished(IDeviceIdentity deviceIdentity);

    void taskCommNotEstablished(boolean initialState, Integer errorCode);
}
