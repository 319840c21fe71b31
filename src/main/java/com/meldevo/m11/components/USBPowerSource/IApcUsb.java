package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceDoesNotExistException;

import java.util.Vector;

/**
 * The list of USB HID UPSs attached to this machine (implemented by protocols.usb.ApcUsb over the native library).
 */
public interface IApcUsb<U extends IUsbUps>
{
    void resetPowerDeviceList();

    int enumPowerDevices();

    /**
     * Typed by U, so callers get the implementation's own device class without casting.
     */
    Vector<U> getAllDevices();

    U getPowerDevice(String aSerialNumber) throws DeviceDoesNotExistException;
}
