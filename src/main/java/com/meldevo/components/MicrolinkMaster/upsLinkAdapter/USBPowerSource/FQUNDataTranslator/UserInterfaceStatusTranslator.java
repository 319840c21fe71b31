package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;

/** User interface status: bit 1 the audible alarm is muted (HID alarm control 3). */
public class UserInterfaceStatusTranslator extends BitFieldTranslator
{
    @Override
    protected void setULBits(IUsbUps device) throws Exception
    {
        // Only HID value 3 sets bit 1. A missing reply leaves the field empty.
        if (Integer.valueOf(3).equals(device.get("0x84:0x04:0x84:0x5A", 1)))
        {
            uLBitfield.setBit(1);
        }
    }
}
