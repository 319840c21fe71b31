package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

/** Checks a value before it is written. */
public interface IValidator {

    /**
     * True when aValue may be written. Through BaseValidator.isValid, this is never called with
     * null.
     */
    boolean validateValue(Object aValue);
}
