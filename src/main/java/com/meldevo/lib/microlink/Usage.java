package com.meldevo.lib.microlink;

/**
 * One usage of the device descriptor: where its value lies in the blob and its limits.
 */
public class Usage
{
    private final String theFQUN;
    private final int theSize;
    private final int theOffset;
    private final int theRowLength;
    /**
     * The limit arrays are kept as given, and the getters return them directly.
     */
    private final char[] theMinValue;
    private final char[] theMaxValue;
    private final long theBitMask;

    public Usage(String fqun, int size, int offset, int rowLength, char[] minValue, char[] maxValue, long bitMask)
    {
        theFQUN = fqun;
        theSize = size;
        theOffset = offset;
        theRowLength = rowLength;
        theMinValue = minValue;
        theMaxValue = maxValue;
        theBitMask = bitMask;
    }

    public String getFQUN()
    {
        return theFQUN;
    }

    public int getSize()
    {
        return theSize;
    }

    /** Absolute offset in the blob. */
    public int getOffset()
    {
        return theOffset;
    }

    public int getRowNumber()
    {
        // For example, offset 37 with row length 16 is row 2, column 5. A row length of 0 throws
        // ArithmeticException.
        return theOffset / theRowLength;
    }

    public int getOffsetInRow()
    {
        return theOffset % theRowLength;
    }

    public int getRowLength()
    {
        return theRowLength;
    }

    /** Null when the descriptor gives no minimum. */
    public char[] getMinValue()
    {
        return theMinValue;
    }

    public char[] getMaxValue()
    {
        return theMaxValue;
    }

    /** The supported bits; all bits of the size when the descriptor gives no mask. */
    public long getBitMask()
    {
        return theBitMask;
    }

    public String printUsageDetails()
    {
        // The row and column come from the same division as getRowNumber and getOffsetInRow.
        return String.format("FQUN=%s size=%d offset=%d row=%d col=%d mask=0x%X", theFQUN, theSize, theOffset,
            getRowNumber(), getOffsetInRow(), theBitMask);
    }
}
