/*
 * Checked exception with an optional message. It adds nothing to Exception beyond its two
 * constructors.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions;

public class DeviceDoesNotExistException extends Exception
{
    public DeviceDoesNotExistException()
    {
        super();
    }

    public DeviceDoesNotExistException(String aMessage)
    {
        super(aMessage);
    }
}
