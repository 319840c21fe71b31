/*
 * Indexes the blob's data elements by row so that a write aimed at a row and column finds the
 * usage that starts there. updateRowEntry stores the new value in the Usage and then copies the
 * Usage's bytes into the DataBlob's array at the element's absolute offset. That way the usage
 * object and the blob bytes hold the same value. Every method is synchronized on the map.
 */
package com.meldevo.components.MicrolinkMaster.data;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Indexes the blob's data elements by row, and keeps usage values and blob bytes in step.
 */
public class DataBlobElementMap
{
    private static final Logger theLogger = LogManager.getLogger(DataBlobElementMap.class);

    private DataBlob theDataBlob;
    /**
     * The list index is the blob row. Rows that hold no element keep an empty list.
     */
    public ArrayList<ArrayList<DataElement>> rows = new ArrayList<ArrayList<DataElement>>();

    public DataBlobElementMap(DataBlob blob)
    {
        theDataBlob = blob;
    }

    public synchronized void addElementToRow(int row, DataElement e)
    {
        // Pads the list with empty rows so that get(row) is valid for any row index that is not
        // negative.
        while (rows.size() <= row)
        {
            rows.add(new ArrayList<DataElement>());
        }
        rows.get(row).add(e);
    }

    /** writes a usage value that starts at row/column */
    public synchronized void updateRowEntry(int row, int column, byte[] bytes)
    {
        if (row >= rows.size())
        {
            return;
        }
        for (DataElement e : rows.get(row))
        {
            // Only a usage that starts exactly at this column matches. A write aimed at the middle
            // of a value finds nothing and is only logged.
            if (e.getBlobRow() == row && e.getBlobOffsetInRow() == column && e.getData() instanceof Usage)
            {
                Usage u = (Usage) e.getData();
                u.setValue(bytes);
                // Copies back the stored value rather than the raw input, so short input arrives
                // zero-filled and the bytes written never exceed the usage's width.
                System.arraycopy(u.getValueByteArray(), 0, theDataBlob.theBlob, e.getDescribedDataOffsetInBlob(), u.getByteWidth());
                return;
            }
        }
        theLogger.debug("No usage at row " + row + " column " + column);
    }

    public synchronized byte[] getBytesForRow(int row, int rowLength)
    {
        byte[] result = new byte[rowLength];
        // Row r starts at r * rowLength in the blob. For example, row 2 with length 16 covers
        // bytes 32 to 47.
        System.arraycopy(theDataBlob.theBlob, row * rowLength, result, 0, rowLength);
        return result;
    }

    public synchronized void dumpIndex()
    {
        for (int r = 0; r < rows.size(); r++)
        {
            for (DataElement e : rows.get(r))
            {
                theLogger.debug("row " + r + ": " + e.getName() + " @" + e.getBlobOffsetInRow());
            }
        }
    }
}
