/*
 * Checked exception carrying one of three write return codes (out of range, invalid bit set, too
 * many bits set), which callers read back through getReturnCode.
 */
package com.meldevo.components.MicrolinkSlave.Exceptions;

/**
 * A write refused before it is sent, with the reason.
 */
public class MicroLinkWriteException extends Exception
{
    private static final long serialVersionUID = 1L;

    public enum MicroLinkWriteReturnCode
    {
        ERROR_OUT_OFF_RANGE,
        ERROR_INVALID_BIT_SET,
        ERROR_TOO_MANY_BITS_SET
    }

    private final MicroLinkWriteReturnCode theReturnCode;

    public MicroLinkWriteException(MicroLinkWriteReturnCode returnCode)
    {
        // The message is the code's name, or "null" when the code is null.
        super(String.valueOf(returnCode));
        theReturnCode = returnCode;
    }

    public MicroLinkWriteReturnCode getReturnCode()
    {
        return theReturnCode;
    }
}
