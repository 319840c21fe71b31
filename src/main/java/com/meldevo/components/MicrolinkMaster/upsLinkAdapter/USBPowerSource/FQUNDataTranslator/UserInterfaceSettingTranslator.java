/*
 * Maps the HID alarm value to bit 0 or bit 1 on read, and maps the written bits back to HID 2 or
 * 1.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.Utils;

/**
 * Audible alarm setting: bit 0 alarm enabled (HID 2), bit 1 alarm disabled (HID 1).
 */
public class UserInterfaceSettingTranslator extends BitFieldTranslator
{
    public UserInterfaceSettingTranslator(String usage)
    {
        super(usage);
    }

    @Override
    protected void setULBits(IUsbUps device) throws Exception
    {
        Object o = device.get(theUSBUsage, 1);
        if (o instanceof Integer)
        {
            // Any integer other than 2 sets bit 1, for example 1 or 3.
            uLBitfield.setBit((Integer) o == 2 ? 0 : 1);
        }
    }

    @Override
    public boolean writeData(IUsbUps ups, char[] data)
    {
        Integer value = Utils.convertCharArrayToInteger(data);
        if (value == null || (value & 3) == 0)
        {
            return false;
        }
        // When both bits are set, bit 0 wins and 2 is written. A null value or one with neither
        // bit set returns false without writing.
        return ups.set(theUSBUsage, (value & 1) != 0 ? "2" : "1", 1);
    }
}
