/*
 * Checked exception with an optional message, declared by IUPSCommunicator.lockDevice.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions;

public class InterruptException extends Exception
{
    public InterruptException()
    {
        super();
    }

    public InterruptException(String aMessage)
    {
        super(aMessage);
    }
}
