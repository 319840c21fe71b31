package com.meldevo.datamodel;

/**
 * A data model could not get or set a value (bad value, no communication with the UPS, ...).
 */
public class DataModelException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DataModelException()
    {
        super();
    }

    public DataModelException(String aMessage)
    {
        super(aMessage);
    }

    public DataModelException(Throwable aCause)
    {
        super(aCause);
    }

    /**
     * Keeps the underlying cause, so a communication failure below the data model still shows in
     * the stack trace.
     */
    public DataModelException(String aMessage, Throwable aCause)
    {
        super(aMessage, aCause);
    }
}
