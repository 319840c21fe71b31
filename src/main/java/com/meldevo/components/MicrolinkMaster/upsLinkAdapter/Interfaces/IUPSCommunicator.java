/*
 * Gives one power source open, close, lock and unlock control over a single UPS, on top of the
 * IDeviceTranslator calls it extends. The exceptions each call declares tie it to that lifecycle.
 * lockDevice can fail with DeviceClosedException or InterruptException. The query, write and range
 * calls can fail with DeviceClosedException or DeviceLockException. openDevice reports failure
 * through DeviceOpenException, while closeDevice and forceDeviceClosed declare no exceptions.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceLockException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceOpenException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.InterruptException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;

/**
 * Opens, locks and talks to one UPS for a power source. Its queryRange serves the OID-level validators of
 * MicroLinkPowerSource.utils as well.
 */
public interface IUPSCommunicator extends IDeviceTranslator
{
    void openDevice() throws DeviceOpenException;

    void closeDevice();

    void forceDeviceClosed();

    boolean isDeviceOpen();

    void lockDevice() throws DeviceClosedException, InterruptException;

    void unlockDevice();

    IMicroLinkDataType queryDevice(String fquid) throws DeviceClosedException, DeviceLockException, InvalidValueException,
            InvalidObjectIdException, CommunicationException, UnsupportedUsageException;

    void writeToDevice(String fquid, char[] data) throws DeviceClosedException, DeviceLockException, InvalidValueException,
            InvalidObjectIdException, CommunicationException;

    /**
     * Returns Object here, unlike the Integer[] of IAdapterPowerSource.queryRange, and it can also
     * fail on a closed or unlocked device or an invalid object id.
     */
    Object queryRange(String fquid) throws DeviceClosedException, DeviceLockException, InvalidObjectIdException;
}
