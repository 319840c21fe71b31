/*
 * Accepts only Number values whose float value lies within the inclusive bounds; text and null are
 * refused.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;

/** Accepts numbers within [min, max]. */
public class FloatValidator implements IValidator
{
    private float theMin;
    private float theMax;

    public FloatValidator(float min, float max)
    {
        theMin = min;
        theMax = max;
    }

    public boolean validateValue(Object value)
    {
        // The comparison is done in float, so a double just outside a bound can round onto it and
        // pass.
        return value instanceof Number && ((Number) value).floatValue() >= theMin && ((Number) value).floatValue() <= theMax;
    }
}
