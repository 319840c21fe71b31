/*
 * Checked exception with an optional message, declared by IUPSCommunicator.openDevice.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions;

public class DeviceOpenException extends Exception
{
    public DeviceOpenException()
    {
        super();
    }

    public DeviceOpenException(String aMessage)
    {
        super(aMessage);
    }
}
