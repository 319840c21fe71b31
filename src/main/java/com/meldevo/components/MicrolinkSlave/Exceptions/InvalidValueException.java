package com.meldevo.components.MicrolinkSlave.Exceptions;

/**
 * A value that cannot be converted or written.
 */
public class InvalidValueException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * In this package it is thrown both for failed conversions and for refused or failed writes.
     */
    public InvalidValueException(String message)
    {
        super(message);
    }
}
