/*
 * Adds the 273.15 offset between Kelvin and Celsius to the power-of-ten scaling of its parent.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;

/** Device temperature in Kelvin times 10^exponent, as degrees Celsius. */
public class KelvinTempConverter extends FloatConverter
{
    private static final double kKelvinOffset = 273.15;

    public KelvinTempConverter(int exponent)
    {
        super(exponent);
    }

    @Override
    public Object convertToComponentFormat(Object value) throws InvalidValueException
    {
        // For example, exponent -1 turns 2981 into 298.1, and subtracting the offset gives 24.95.
        return (float) (number(value) * Math.pow(10, theExponent) - kKelvinOffset);
    }

    @Override
    public Object convertToDeviceFormat(Object value) throws InvalidValueException
    {
        // Adds the offset before scaling down, undoing the read step by step.
        return (int) Math.round((number(value) + kKelvinOffset) / Math.pow(10, theExponent));
    }
}
