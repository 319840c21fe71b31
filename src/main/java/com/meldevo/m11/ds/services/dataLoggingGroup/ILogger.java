package com.meldevo.m11.ds.services.dataLoggingGroup;

import java.io.IOException;

/**
 * A line-oriented log whose records are read by index (0-based).
 */
public interface ILogger
{
    void eraseLogFile() throws IOException;

    String getLogFileLocation();

    void setLogFileLocation(String aLogFileLocation) throws IOException;

    Object getLoggedData();

    Object getRangeLoggedData(int min, int max, String filter);

    int size();

    /**
     * Valid indices run from 0 to size()-1; the accessors clamp to size() before calling.
     */
    Object getElementAt(int index) throws IOException;
}
