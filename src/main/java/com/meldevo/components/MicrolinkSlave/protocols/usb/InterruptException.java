/*
 * Checked exception, optionally with a message, that IUSBDeviceTranslator.lockDevice declares
 * besides DeviceClosedException.
 */
package com.meldevo.components.MicrolinkSlave.protocols.usb;

public class InterruptException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InterruptException()
    {
        super();
    }

    public InterruptException(String message)
    {
        super(message);
    }
}
