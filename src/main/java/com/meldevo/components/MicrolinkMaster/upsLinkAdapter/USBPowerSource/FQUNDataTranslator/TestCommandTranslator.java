/*
 * Turns a command bit field into one write of the HID Test usage. Bit 0 starts the test chosen by
 * the test type: 2 for RTC, 1 for a self test. Bit 1 writes 3, but only for RTC. Any other value
 * is logged and refused without touching the device.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Self test / runtime calibration commands onto the HID Test usage
 * (write 1 quick test, 2 deep test = calibration, 3 abort).
 */
public class TestCommandTranslator extends CommandTranslator
{
    private static final Logger theLogger = LogManager.getLogger(TestCommandTranslator.class);

    private TestType theTestType;

    public TestCommandTranslator(String usage, TestType testType)
    {
        super(usage);
        theTestType = testType;
    }

    @Override
    protected boolean translateAndWrite(IUsbUps device, Integer value) throws Exception
    {
        int hidCommand;
        if ((value & 1) != 0)
        {
            // Bit 0 is checked first, so a value of 3 starts the test rather than writing 3.
            hidCommand = theTestType == TestType.RTC ? 2 : 1;
        }
        else if ((value & 2) != 0 && theTestType == TestType.RTC)
        {
            hidCommand = 3;
        }
        else
        {
            theLogger.warn("Unsupported test command: " + value);
            return false;
        }
        // Returns the device's answer to writing the chosen command as decimal text.
        return device.set(theUSBUsage, String.valueOf(hidCommand), 1);
    }
}
