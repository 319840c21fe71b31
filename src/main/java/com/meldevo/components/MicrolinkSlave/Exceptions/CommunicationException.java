package com.meldevo.components.MicrolinkSlave.Exceptions;

/**
 * The MicroLink link is not in a state to answer (no communication, or not monitoring).
 */
public class CommunicationException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * With this constructor the exception message is null.
     */
    public CommunicationException()
    {
        super();
    }

    public CommunicationException(String message)
    {
        super(message);
    }
}
