/*
 * Contract for a USB UPS link. A device is chosen by address among the enumerated UsbUps entries
 * and then opened, checked and pinged. Access to it is taken with lockDevice and released with
 * unlockDevice, where locking can fail with DeviceClosedException or InterruptException.
 */
package com.meldevo.components.MicrolinkSlave.protocols.usb.Interfaces;

import com.meldevo.components.MicrolinkSlave.protocols.usb.DeviceClosedException;
import com.meldevo.components.MicrolinkSlave.protocols.usb.DeviceOpenException;
import com.meldevo.components.MicrolinkSlave.protocols.usb.InterruptException;
import com.meldevo.components.MicrolinkSlave.protocols.usb.UsbUps;

import java.util.Vector;

public interface IUSBDeviceTranslator
{
    void setDeviceAddress(String deviceAddress);

    void reset();

    Vector<UsbUps> enumerateDevices();

    void openDevice() throws DeviceOpenException;

    void closeDevice();

    boolean isDeviceOpen();

    boolean pingDevice();

    void lockDevice() throws DeviceClosedException, InterruptException;

    void unlockDevice();
}
