/*
 * Holds the four values given to the constructor and hands them back through getters. With no
 * setters, a record keeps the same references for its whole life.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource;

/**
 * An OID's HID path, value type (0 string, 1 integer, 2 boolean, 3 mask), validator and converter.
 */
public class USBRecord
{
    private String thePath;
    private int theType;
    /**
     * The validator and converter are typed Object, so callers must cast them to the interface
     * they expect.
     */
    private Object theValidator;
    private Object theConverter;

    public USBRecord(String path, int type, Object validator, Object converter)
    {
        thePath = path;
        theType = type;
        theValidator = validator;
        theConverter = converter;
    }

    public String getPath()
    {
        return thePath;
    }

    public int getType()
    {
        return theType;
    }

    public Object getValidator()
    {
        return theValidator;
    }

    public Object getConverter()
    {
        return theConverter;
    }
}
