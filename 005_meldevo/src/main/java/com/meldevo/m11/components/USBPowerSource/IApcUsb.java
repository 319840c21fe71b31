package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceDoesNotExistException;

import java.util.Vector;

/**
 * The list of USB HID UPSs attached to this machine.
 */
public interface IApcUsb
{
    void resetPowerDeviceList();

    int enumPowerDevices();

    Vector<IUsbUps> getAllDevices();

    IUsbUps getPowerDevice(String aSerialNumber) throws DeviceDoesNotExistException;
}
