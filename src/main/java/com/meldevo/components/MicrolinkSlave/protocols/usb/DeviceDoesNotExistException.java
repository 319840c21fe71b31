package com.meldevo.components.MicrolinkSlave.protocols.usb;

/**
 * USB-package subtype of the MicrolinkMaster DeviceDoesNotExistException, so a handler for the
 * master's type also catches this one. It adds only the two constructors.
 */
public class DeviceDoesNotExistException extends com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceDoesNotExistException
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
