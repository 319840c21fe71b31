/*
 * Checked exception, optionally with a message, that IUSBDeviceTranslator.openDevice declares when
 * a device cannot be opened.
 */
package com.meldevo.components.MicrolinkSlave.protocols.usb;

public class DeviceOpenException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DeviceOpenException()
    {
        super();
    }

    public DeviceOpenException(String message)
    {
        super(message);
    }
}
