/*
 * Scales between device integers and component floats by a power of ten. Reads multiply by
 * 10^exponent, and writes divide and round to the nearest integer. Both accept a Number or numeric
 * text.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

/** Device integer times 10^exponent, as a Float. */
public class FloatConverter implements IConverter
{
    protected int theExponent;

    public FloatConverter(int exponent)
    {
        theExponent = exponent;
    }

    public Object convertToComponentFormat(Object value) throws InvalidValueException
    {
        // For example, exponent -1 turns device 1234 into 123.4f.
        return (float) (number(value) * Math.pow(10, theExponent));
    }

    public Object convertToDeviceFormat(Object value) throws InvalidValueException
    {
        // For example, exponent -1 turns 123.44 into 1234.4, which rounds to 1234.
        return (int) Math.round(number(value) / Math.pow(10, theExponent));
    }

    protected static double number(Object value) throws InvalidValueException
    {
        try
        {
            // Text goes through Double.parseDouble, and text that does not parse, such as "null",
            // becomes InvalidValueException.
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
        }
        catch (NumberFormatException e)
        {
            throw new InvalidValueException("Not a number: " + value);
        }
    }
}
