/*
 * Reads a device value as an integer, tests it against the mask and returns one of two configured
 * values; writing always throws.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

/** One bit of a device bit mask as one of two values (values[0] when clear, values[1] when set). */
public class BitmaskConverter implements IConverter
{
    private int theMask;
    private Integer[] theShifts;
    private Object[] theValues;

    public BitmaskConverter(int mask, Integer[] shifts, Object[] values)
    {
        theMask = mask;
        theShifts = shifts;
        theValues = values;
    }

    public Object convertToComponentFormat(Object value) throws InvalidValueException
    {
        // Any set bit under the mask counts. For example, with mask 0x6, value 4 picks values[1]
        // and value 1 picks values[0].
        return theValues[(mBPI2IntConverter.toInteger(value) & theMask) != 0 ? 1 : 0];
    }

    public Object convertToDeviceFormat(Object value) throws InvalidValueException
    {
        throw new InvalidValueException("A contact cannot be written");
    }
}
