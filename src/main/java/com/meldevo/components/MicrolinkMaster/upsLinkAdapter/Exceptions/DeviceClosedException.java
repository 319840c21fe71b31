/*
 * Checked exception with an optional message. Both adapter interfaces declare it on queries,
 * writes and range lookups.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions;

public class DeviceClosedException extends Exception
{
    public DeviceClosedException()
    {
        super();
    }

    public DeviceClosedException(String aMessage)
    {
        super(aMessage);
    }
}
