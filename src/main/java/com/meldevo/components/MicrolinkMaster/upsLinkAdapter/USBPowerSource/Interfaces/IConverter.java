package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces;

import com.meldevo.m11.arch.InvalidValueException;

/**
 * Converts a value between the form the USB device uses and the form the components use.
 */
public interface IConverter
{
    /**
     * Maps a component-side value to the form sent to the device. It may throw
     * InvalidValueException instead of returning a value.
     */
    Object convertToDeviceFormat(Object aValue) throws InvalidValueException;

    /**
     * The reverse direction, for values read from the device.
     */
    Object convertToComponentFormat(Object aValue) throws InvalidValueException;
}
