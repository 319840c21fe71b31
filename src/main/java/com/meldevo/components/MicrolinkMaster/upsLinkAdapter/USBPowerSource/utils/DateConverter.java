/*
 * Converts between the packed HID date integer and MM/dd/yyyy text by bit fields: the day is in
 * the low 5 bits, the month in the next 4, and the years since 1980 above them.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;

/** A HID date ((year - 1980) * 512 + month * 32 + day) as "MM/dd/yyyy". */
public class DateConverter implements IConverter
{
    public Object convertToComponentFormat(Object value) throws InvalidValueException
    {
        int d = mBPI2IntConverter.toInteger(value);
        return String.format("%02d/%02d/%04d", (d >> 5) & 0xF, d & 0x1F, 1980 + (d >> 9));
    }

    public Object convertToDeviceFormat(Object value) throws InvalidValueException
    {
        String[] parts = String.valueOf(value).split("/");
        // Text that '/' does not split into exactly three parts is refused.
        if (parts.length != 3)
        {
            throw new InvalidValueException("Not a MM/dd/yyyy date: " + value);
        }
        // Parts that are not numbers throw NumberFormatException from parseInt, not
        // InvalidValueException.
        return (Integer.parseInt(parts[2]) - 1980) * 512 + Integer.parseInt(parts[0]) * 32 + Integer.parseInt(parts[1]);
    }
}
