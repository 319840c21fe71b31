package com.meldevo.m11.components.PowerSource;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceLockException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceOpenException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.InterruptException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;

/**
 * A UPS that only signals its state on the serial control lines. queryDevice("02:04.0A") answers the state:
 * "1" on line, "2" on battery, "5" low battery, "6" battery discharged (low battery on line), "-1" unknown.
 */
public interface ISimpleSignalingUPS
{
    void openDevice() throws DeviceOpenException;

    void closeDevice();

    boolean isDeviceOpen();

    /**
     * Blocks until the device lock is held. Every successful call must be followed by
     * unlockDevice.
     */
    void lockDevice() throws DeviceClosedException, InterruptException;

    void unlockDevice();

    /**
     * aFQUID names the value to read; the state answers are listed in the interface comment.
     */
    String queryDevice(String aFQUID) throws TimeoutException, DeviceLockException, DeviceClosedException;

    void writeToDevice(String aCommand) throws DeviceLockException, DeviceClosedException;
}
