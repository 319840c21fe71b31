package com.meldevo.lib.microlink;

/**
 * The device data as the concatenation of the data bytes of all rows: blob byte k is byte k % L of row k / L.
 * Row 0 starts with the MicroLink header (see Row0), followed by the descriptor header at blob offset 8.
 */
public class Blob
{
    /**
     * Invariant: theData.length == theRowLength * theNumberOfRows, and all three are replaced
     * together under the lock.
     */
    private char[] theData = new char[0];
    private int theRowLength = 0;
    private int theNumberOfRows = 0;

    public Blob()
    {
    }

    public Blob(Blob other)
    {
        // Locks the source so its array and sizes are copied as one consistent state.
        synchronized (other)
        {
            theData = other.theData.clone();
            theRowLength = other.theRowLength;
            theNumberOfRows = other.theNumberOfRows;
        }
    }

    public synchronized void init(Row0 row0)
    {
        theRowLength = row0.getDataLength();
        theNumberOfRows = row0.getNumberOfRows();
        // Re-initialising throws away every row received so far; the later rows have to be set
        // again.
        theData = new char[theRowLength * theNumberOfRows];
        setRow(row0);
    }

    public synchronized void setRow(Row row)
    {
        int rowNumber = row.getRowNumber();
        // A row number outside the blob or a row of the wrong length is ignored, so a stray row
        // cannot corrupt the data.
        if (rowNumber < theNumberOfRows && row.getDataLength() == theRowLength)
        {
            // Skips the row-number byte at index 0 and copies only the L data bytes, leaving out
            // the 2-byte checksum.
            System.arraycopy(row.getRow(), 1, theData, rowNumber * theRowLength, theRowLength);
        }
    }

    public synchronized boolean isLastRow(Row row)
    {
        return row.getRowNumber() == theNumberOfRows - 1;
    }

    /** A copy of size bytes at the absolute blob offset, null if outside the blob. */
    public synchronized char[] copyDeviceDescriptorCharArray(int offset, int size)
    {
        if (offset < 0 || size < 0 || offset + size > theData.length)
        {
            return null;
        }
        char[] copy = new char[size];
        System.arraycopy(theData, offset, copy, 0, size);
        return copy;
    }

    public int getRowLength()
    {
        return theRowLength;
    }

    public int getNumberOfRows()
    {
        return theNumberOfRows;
    }

    public synchronized int getFlags()
    {
        return theData.length > 3 ? theData[3] : 0;
    }

    public synchronized int getSeriesID()
    {
        // Big-endian from bytes 4 and 5. For example, 0x01, 0x2C gives 300.
        return theData.length > 5 ? (theData[4] << 8) | theData[5] : 0;
    }

    public synchronized int getSeriesDataVersion()
    {
        return theData.length > 6 ? theData[6] : 0;
    }
}
