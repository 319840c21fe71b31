/*
 * Checked exception with an optional message, declared by queryDevice in both adapter interfaces.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions;

public class UnsupportedUsageException extends Exception
{
    public UnsupportedUsageException()
    {
        super();
    }

    public UnsupportedUsageException(String aMessage)
    {
        super(aMessage);
    }
}
