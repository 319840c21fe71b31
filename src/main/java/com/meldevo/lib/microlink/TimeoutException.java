package com.meldevo.lib.microlink;

/**
 * No (complete) row arrived from the device in time.
 */
public class TimeoutException extends Exception
{
    /**
     * This is a checked exception of this package, not the java.util.concurrent one.
     */
    private static final long serialVersionUID = 1L;

    public TimeoutException(String message)
    {
        super(message);
    }
}
