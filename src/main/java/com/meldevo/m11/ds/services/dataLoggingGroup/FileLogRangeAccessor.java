package com.meldevo.m11.ds.services.dataLoggingGroup;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads the records min (inclusive) to max (exclusive) of a log, clamped to its size;
 * in ascending order when the filter is "ASC", else newest first (as the event log does).
 */
public class FileLogRangeAccessor
{
    /**
     * Matched ignoring case; any other filter, including null, means newest first.
     */
    private static final String kAscending = "ASC";

    private ILogger theLogger;
    private int theMin;
    private int theMax;
    private String theFilter;

    public FileLogRangeAccessor(ILogger aLogger, int min, int max, String filter)
    {
        theLogger = aLogger;
        theMin = min;
        theMax = max;
        theFilter = filter;
    }

    public Vector getAll() throws IOException
    {
        Vector result = new Vector();
        // Bounds are clamped: min -3 and max 100 on 20 records reads indices 0 to 19.
        int min = Math.max(theMin, 0);
        int max = Math.min(theMax, theLogger.size());
        if (kAscending.equalsIgnoreCase(theFilter))
        {
            for (int i = min; i < max; i++)
            {
                result.addElement(theLogger.getElementAt(i));
            }
        }
        else
        {
            // Runs from max-1 down; when min >= max, an empty Vector is returned.
            for (int i = max - 1; i >= min; i--)
            {
                result.addElement(theLogger.getElementAt(i));
            }
        }
        return result;
    }
}
