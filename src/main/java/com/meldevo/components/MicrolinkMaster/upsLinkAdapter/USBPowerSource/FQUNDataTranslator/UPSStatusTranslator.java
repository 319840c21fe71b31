/*
 * Builds the status bit field from fixed HID paths: bit 2 when the first path reads true,
 * otherwise bit 1 through setBitFromBoolean on a second path, and bit 3 from a third path.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;

/**
 * UPS status: bit 1 on line, bit 2 on battery, bit 3 in bypass.
 */
public class UPSStatusTranslator extends BitFieldTranslator
{
    @Override
    protected void setULBits(IUsbUps device) throws Exception
    {
        Object discharging = device.get("0x84:0x02:0x85:0x45", 2);
        // The if/else means this method sets at most one of bits 1 and 2.
        if (Boolean.TRUE.equals(discharging))
        {
            uLBitfield.setBit(2);
        }
        else
        {
            setBitFromBoolean(device, "0x84:0x02:0x85:0xD0", true, 1);
        }
        if (Boolean.TRUE.equals(device.get("0x84:0x02:0xFF86:0x81", 2)))
        {
            uLBitfield.setBit(3);
        }
    }
}
