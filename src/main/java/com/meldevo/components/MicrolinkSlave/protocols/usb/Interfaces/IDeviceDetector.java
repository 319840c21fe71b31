package com.meldevo.components.MicrolinkSlave.protocols.usb.Interfaces;

import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.protocols.usb.USBDeviceIdentity;

/**
 * Lookup of one USB UPS for the given communication parameters.
 */
public interface IDeviceDetector
{
    /** The first UPS found, the one with serial number deviceID first; null if none. */
    USBDeviceIdentity detect(ICommParameters parameters, String deviceID);
}
