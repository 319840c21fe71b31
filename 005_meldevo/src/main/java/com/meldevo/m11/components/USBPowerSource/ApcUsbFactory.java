package com.meldevo.m11.components.USBPowerSource;

public enum ApcUsbFactory
{
    INSTANCE;

    public IApcUsb getApcUsb()
    {
        return new ApcUsb();
    }
}
