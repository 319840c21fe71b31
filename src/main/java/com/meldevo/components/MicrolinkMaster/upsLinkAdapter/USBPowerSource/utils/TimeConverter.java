/*
 * Applies a linear scale and offset: reads multiply and then add, and writes subtract and then
 * divide.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

/** A device time: component = device * scale + offset. */
public class TimeConverter implements IConverter
{
    private int theScale;
    private int theOffset;

    public TimeConverter(int scale, int offset)
    {
        theScale = scale;
        theOffset = offset;
    }

    public Object convertToComponentFormat(Object value) throws InvalidValueException
    {
        return mBPI2IntConverter.toInteger(value) * theScale + theOffset;
    }

    public Object convertToDeviceFormat(Object value) throws InvalidValueException
    {
        // Integer division truncates, so with scale 60 and offset 0, writing 150 gives 2, which
        // reads back as 120. A scale of 0 throws ArithmeticException.
        return (mBPI2IntConverter.toInteger(value) - theOffset) / theScale;
    }
}
