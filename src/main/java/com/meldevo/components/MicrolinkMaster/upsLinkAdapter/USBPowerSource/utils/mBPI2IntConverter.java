/*
 * Passes integers through unchanged in both directions. Its toInteger helper also does the integer
 * parsing for the other converters in this package.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

/** A device integer (delays, -1 = not counting down) passed on as an Integer. */
public class mBPI2IntConverter implements IConverter
{
    public Object convertToComponentFormat(Object value) throws InvalidValueException
    {
        return toInteger(value);
    }

    public Object convertToDeviceFormat(Object value) throws InvalidValueException
    {
        return toInteger(value);
    }

    static Integer toInteger(Object value) throws InvalidValueException
    {
        try
        {
            // Numbers are truncated by intValue, so 3.9 gives 3. Text is trimmed first, so " 42 "
            // gives 42, and null becomes the text "null", which fails to parse.
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(String.valueOf(value).trim());
        }
        catch (NumberFormatException e)
        {
            throw new InvalidValueException("Not an integer: " + value);
        }
    }
}
