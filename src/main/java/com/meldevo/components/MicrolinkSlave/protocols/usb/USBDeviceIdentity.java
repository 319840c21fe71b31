/*
 * MicroLinkDeviceIdentity under a USB type with no added behaviour, so presence and UID follow the
 * serial number and model name exactly as in the parent.
 */
package com.meldevo.components.MicrolinkSlave.protocols.usb;

import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.protocols.microlink.MicroLinkDeviceIdentity;

/**
 * Identity of a UPS found on USB.
 */
public class USBDeviceIdentity extends MicroLinkDeviceIdentity
{
    public USBDeviceIdentity(ICommParameters commParameters, String serialNumber, String modelName)
    {
        super(commParameters, serialNumber, modelName);
    }
}
