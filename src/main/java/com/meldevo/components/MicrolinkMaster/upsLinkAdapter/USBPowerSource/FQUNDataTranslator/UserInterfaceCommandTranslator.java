/*
 * Writes 1 to the usage when bit 0 of the command is set.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;

/** User interface command: bit 0 starts the lights/alarm test. */
public class UserInterfaceCommandTranslator extends CommandTranslator
{
    public UserInterfaceCommandTranslator(String usage)
    {
        super(usage);
    }

    @Override
    protected boolean translateAndWrite(IUsbUps device, Integer value) throws Exception
    {
        // Without bit 0 the short-circuit skips the write and returns false; all other bits are
        // ignored.
        return (value & 1) != 0 && device.set(theUSBUsage, "1", 1);
    }
}
