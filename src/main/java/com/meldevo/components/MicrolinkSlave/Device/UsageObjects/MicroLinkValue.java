package com.meldevo.components.MicrolinkSlave.Device.UsageObjects;

import java.io.Serializable;

/**
 * A named value of an enumeration, or a named bit (index = bit number) of a bitfield.
 */
public class MicroLinkValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * For a bitfield, index 3 stands for bit value 1 << 3 = 8.
     */
    private final int theIndex;
    private final String theName;
    private final String theDescription;

    public MicroLinkValue(int index, String name, String description)
    {
        theIndex = index;
        theName = name;
        theDescription = description;
    }

    public int getIndex()
    {
        return theIndex;
    }

    public String getName()
    {
        return theName;
    }

    public String getDescription()
    {
        return theDescription;
    }
}
