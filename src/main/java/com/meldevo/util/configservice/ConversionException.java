package com.meldevo.util.configservice;

/**
 * A configuration value could not be converted to the requested type.
 */
public class ConversionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ConversionException()
    {
        super();
    }

    public ConversionException(String aMessage)
    {
        super(aMessage);
    }

    /**
     * Wraps the library's conversion failure so callers keep the underlying cause.
     */
    public ConversionException(Throwable aCause)
    {
        super(aCause);
    }
}
