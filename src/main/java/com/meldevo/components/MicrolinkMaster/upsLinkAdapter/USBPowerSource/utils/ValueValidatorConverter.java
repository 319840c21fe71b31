/*
 * Maps between device integers and component names through two parallel arrays. A read finds the
 * device value and returns the name at the same index. A write accepts either a name or a device
 * value and returns the value. Validation is a trial write that reports whether it threw.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;

/** Maps the component's names to the device's values, position by position. */
public class ValueValidatorConverter implements IConverter, IValidator
{
    /**
     * Each index pairs a name with a device value, so both arrays need the same length.
     */
    private String[] theNames;
    private Integer[] theValues;

    public ValueValidatorConverter(String[] names, Integer[] values)
    {
        theNames = names;
        theValues = values;
    }

    public Object convertToComponentFormat(Object value) throws InvalidValueException
    {
        for (int i = 0; i < theValues.length; i++)
        {
            // Only an equal Integer matches, so a Long or the text "1" finds nothing and throws.
            if (theValues[i].equals(value))
            {
                return theNames[i];
            }
        }
        throw new InvalidValueException("Unknown device value " + value);
    }

    public Object convertToDeviceFormat(Object value) throws InvalidValueException
    {
        for (int i = 0; i < theNames.length; i++)
        {
            // For example, with names L, M, H and values 0, 1, 2, both "M" and 1 give 1.
            if (theNames[i].equals(value) || theValues[i].equals(value))
            {
                return theValues[i];
            }
        }
        throw new InvalidValueException("Unknown value " + value);
    }

    public boolean validateValue(Object value)
    {
        try
        {
            convertToDeviceFormat(value);
            return true;
        }
        catch (InvalidValueException e)
        {
            return false;
        }
    }
}
