/*
 * Reads every record of an ILogger, index 0 up to size() minus 1, into a new Vector in ascending
 * order; an IOException from any read ends the call.
 */
package com.meldevo.m11.ds.services.dataLoggingGroup;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads all records of a log.
 */
public class FileLogAccessor
{
    private ILogger theLogger;

    public FileLogAccessor(ILogger aLogger)
    {
        theLogger = aLogger;
    }

    public Vector getAll() throws IOException
    {
        Vector result = new Vector();
        // size() is read once before the loop, so records added after this point are not read.
        int size = theLogger.size();
        for (int i = 0; i < size; i++)
        {
            result.addElement(theLogger.getElementAt(i));
        }
        return result;
    }
}
