package com.meldevo.lib.microlink;

/**
 * Row 0: its data starts with the 8-byte MicroLink header
 * [version][row length L][number of rows N][flags][series id hi][series id lo][series data version][0].
 */
public class Row0 extends Row
{
    /**
     * These are bits of the flags byte, theRow[4].
     */
    public static final int kFlagNoStraddle = 0x02;
    public static final int kFlagDescriptorPresent = 0x08;

    public Row0(char[] row)
    {
        super(row);
    }

    public int getMicroLinkVersion()
    {
        // The header starts at index 1, because theRow[0] is the row number.
        return theRow[1];
    }

    public int getRowLength()
    {
        return theRow[2];
    }

    public int getNumberOfRows()
    {
        return theRow[3];
    }

    public int getFlags()
    {
        return theRow[4];
    }

    public boolean isDescriptorPresent()
    {
        return (getFlags() & kFlagDescriptorPresent) != 0;
    }
}
