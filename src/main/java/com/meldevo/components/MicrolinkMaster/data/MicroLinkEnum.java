/*
 * An enumeration value whose min/max range comes from the dictionary's enumRange.
 */
package com.meldevo.components.MicrolinkMaster.data;

/**
 * A MicroLink enumeration: a big-endian (two's complement) integer within a range.
 */
public class MicroLinkEnum extends AbstractMicroLinkDataType
{
    private String theRangeDescription;

    public MicroLinkEnum(int size)
    {
        super(size);
    }

    @Override
    public boolean hasMaxMinValue()
    {
        return true;
    }

    public void addEnumRangeInfo(String min, String max, String description)
    {
        // Integer.valueOf throws NumberFormatException on null or non-decimal bounds.
        setMinMaxFromInt(Integer.valueOf(min), Integer.valueOf(max));
        theRangeDescription = description;
    }

    public void setEnumFromDecimalString(String decimal)
    {
        // For example, size 1 with "-1" stores FF.
        setLong(Long.parseLong(decimal.trim()));
    }
}
