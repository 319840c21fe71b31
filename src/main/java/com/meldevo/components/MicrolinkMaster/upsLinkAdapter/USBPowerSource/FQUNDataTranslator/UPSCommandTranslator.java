package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;

/**
 * UPS commands (bit 4 go to bypass, bit 5 return from bypass) onto the APC bypass command usage (1 / 2).
 */
public class UPSCommandTranslator extends CommandTranslator
{
    public UPSCommandTranslator(String usage)
    {
        super(usage);
    }

    @Override
    protected boolean translateAndWrite(IUsbUps device, Integer value) throws Exception
    {
        // Bit 4 is checked first, so a value with both bits set goes to bypass. With neither bit
        // set, nothing is written and false is returned.
        if ((value & 0x10) != 0)
        {
            return device.set(theUSBUsage, "1", 1);
        }
        if ((value & 0x20) != 0)
        {
            return device.set(theUSBUsage, "2", 1);
        }
        return false;
    }
}
