package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.usb;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

/**
 * The HID Test usage: read results 1 passed, 2 warning, 3 error, 4 aborted, 5 in progress (9), 6 none (0);
 * written commands 0 none, 1 self test, 2 calibration, 3 abort pass unchanged.
 */
public class TestStateConverter implements IConverter
{
    public Object convertToComponentFormat(Object value) throws InvalidValueException
    {
        // Anything that is not an Integer, null included, fails this check and throws instead of
        // being converted.
        if (!(value instanceof Integer))
        {
            throw new InvalidValueException("Not a test result: " + value);
        }
        int v = (Integer) value;
        // Results 1 to 4 pass through unchanged; 5 (in progress) becomes 9 and 6 (none) becomes 0,
        // so 5 gives 9.
        return v == 5 ? 9 : v == 6 ? 0 : v;
    }

    public Object convertToDeviceFormat(Object value) throws InvalidValueException
    {
        return value;
    }
}
