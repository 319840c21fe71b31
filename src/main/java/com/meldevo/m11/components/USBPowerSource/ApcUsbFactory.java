/*
 * Single-instance enum whose getApcUsb returns a new ApcUsb on each call.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.components.MicrolinkSlave.protocols.usb.ApcUsb;

public enum ApcUsbFactory
{
    INSTANCE;

    public IApcUsb<?> getApcUsb()
    {
        return new ApcUsb();
    }
}
