/*
 * Checked exception with an optional message. Both adapter interfaces declare it on device queries
 * and writes.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions;

public class DeviceLockException extends Exception
{
    public DeviceLockException()
    {
        super();
    }

    public DeviceLockException(String aMessage)
    {
        super(aMessage);
    }
}
