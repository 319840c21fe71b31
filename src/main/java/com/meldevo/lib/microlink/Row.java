package com.meldevo.lib.microlink;

/**
 * A row received from the device: [rowNo][L data bytes][2-byte checksum].
 */
public class Row
{
    protected final char[] theRow;

    public Row(char[] row)
    {
        // The array is kept, not copied, and getRow returns that same array.
        theRow = row;
    }

    public char[] getRow()
    {
        return theRow;
    }

    public int getRowNumber()
    {
        return theRow[0];
    }

    /** Number of data bytes L. */
    public int getDataLength()
    {
        // For example, 11 chars give L = 8. The result is negative for arrays shorter than 3.
        return theRow.length - 3;
    }

    public boolean isValid()
    {
        if (theRow == null || theRow.length < 3)
        {
            return false;
        }
        short[] checksum = Checksum.calcChecksum(theRow, theRow.length - 2);
        // Only the low byte of each received checksum char is compared.
        return checksum[0] == (theRow[theRow.length - 2] & 0xFF) && checksum[1] == (theRow[theRow.length - 1] & 0xFF);
    }
}
