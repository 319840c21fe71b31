/*
 * Immutable, serializable holder of an enumeration's start index, end index and description.
 */
package com.meldevo.components.MicrolinkSlave.Device.UsageObjects;

import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IEnumRange;

import java.io.Serializable;

public class MicroLinkEnumRange implements IEnumRange, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Start and end are never checked against each other; a negative start makes any enumeration
     * descriptor holding this range report itself signed.
     */
    private final int theStartIndex;
    private final int theEndIndex;
    private final String theDescription;

    public MicroLinkEnumRange(int startIndex, int endIndex, String description)
    {
        theStartIndex = startIndex;
        theEndIndex = endIndex;
        theDescription = description;
    }

    @Override
    public int getStartIndex()
    {
        return theStartIndex;
    }

    @Override
    public int getEndIndex()
    {
        return theEndIndex;
    }

    @Override
    public String getDescription()
    {
        return theDescription;
    }
}
