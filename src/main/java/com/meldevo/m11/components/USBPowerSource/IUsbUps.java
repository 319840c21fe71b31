package com.meldevo.m11.components.USBPowerSource;

/**
 * One USB HID UPS. Keys are HID usage paths "0xPAGE:0xUSAGE:0xPAGE:0xUSAGE"; value types
 * 0 String, 1 Integer, 2 Boolean, 3 bit mask (Integer). A null result means the usage is not supported.
 */
public interface IUsbUps
{
    String getSerialNumber();

    boolean openPowerDevice();

    boolean closePowerDevice();

    /**
     * aType picks the result class from the mapping above; cast to match, and treat null as
     * unsupported.
     */
    Object get(String aName, int aType);

    boolean set(String aName, String aValue, int aType);

    /** aIndex 0 = min, 1 = max */
    Object getRange(String aName, int aIndex);
}
