/*
 * Read-only view of the detected device: which parts are present, its serial number, model name
 * and identity UIDs, the communication parameters in use and which objects are supported.
 */
package com.meldevo.components.MicrolinkSlave.Interfaces;

import com.meldevo.components.MicrolinkSlave.stubs.ObjectId;

/**
 * Identity of the connected device.
 */
public interface IDeviceIdentity
{
    boolean isUPSPresent();

    boolean isEMUPSPresent();

    boolean isDevicePresent(ObjectId device);

    ICommParameters getCommParameters();

    String getUPSSerialNumber();

    String getUPSModelName();

    boolean isValueSupported(ObjectId objectId);

    long getUPSIdentityUID();

    long getEMUPSIdentityUID();
}
