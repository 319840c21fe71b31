/*
 * Checked exception, optionally with a message, that IUSBDeviceTranslator.lockDevice declares for
 * a closed device.
 */
package com.meldevo.components.MicrolinkSlave.protocols.usb;

public class DeviceClosedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DeviceClosedException()
    {
        super();
    }

    public DeviceClosedException(String message)
    {
        super(message);
    }
}
