package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;

/** Base of the value validators: a null value is never valid. */
public abstract class BaseValidator implements IValidator {

    /**
     * Null short-circuits to false, so validateValue only sees non-null values when called through
     * here.
     */
    public boolean isValid(Object aValue) {
        return aValue != null && validateValue(aValue);
    }
}
