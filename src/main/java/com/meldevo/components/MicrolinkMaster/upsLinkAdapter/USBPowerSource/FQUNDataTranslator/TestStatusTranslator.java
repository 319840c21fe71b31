/*
 * Reads the HID Test result and sets at most one bit of the bit field, chosen from a table for
 * each test type that is indexed by the result.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;

/**
 * Self test / runtime calibration status from the HID Test result
 * (1 passed, 2 warning, 3 error, 4 aborted, 5 in progress, 6 none).
 */
public class TestStatusTranslator extends BitFieldTranslator
{
    private TestType theTestType;

    public TestStatusTranslator(String usage, TestType testType)
    {
        super(usage);
        theTestType = testType;
    }

    @Override
    protected void setULBits(IUsbUps device) throws Exception
    {
        Object o = device.get(theUSBUsage, 1);
        // A read that is not an Integer, null included, leaves the bit field unchanged.
        if (!(o instanceof Integer))
        {
            return;
        }
        // The HID result is the index and -1 means no bit. For example, result 4 sets bit 5 for
        // either type, while result 2 sets bit 3 only for a self test.
        int[] bits = theTestType == TestType.RTC ? new int[] {-1, 3, -1, -1, 5, 1, -1} : new int[] {-1, 2, 3, 4, 5, 1, -1};
        int result = (Integer) o;
        if (result >= 0 && result < bits.length && bits[result] >= 0)
        {
            uLBitfield.setBit(bits[result]);
        }
    }
}
