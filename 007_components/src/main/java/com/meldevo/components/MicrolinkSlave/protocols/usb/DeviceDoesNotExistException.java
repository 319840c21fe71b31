package com.meldevo.components.MicrolinkSlave.protocols.usb;

public class DeviceDoesNotExistException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DeviceDoesNotExistException()
    {
        super();
    }

    public DeviceDoesNotExistException(String message)
    {
        super(message);
    }
}
