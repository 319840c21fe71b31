/*
 * Base for usage values that hold either raw bytes received from the device or a Java object
 * supplied for a write; each constructor sets one of the two and leaves the other null. Static
 * helpers convert between big-endian byte arrays and numbers scaled by 2^bpl. Instance helpers
 * coerce caller objects to long, double or String. For a write, writeMicroLinkData checks access
 * and the link, and createAndSendSetMessage, which relies on a non-null engine, queues the bytes
 * and blocks until a result or the timeout.
 */
package com.meldevo.components.MicrolinkSlave.Device.UsageObjects;

import com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException;
import com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.lib.microlink.MicroLinkSetMessage;
import com.meldevo.lib.microlink.SlaveEngine;
import com.meldevo.lib.microlink.Usage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A usage value: either the raw big-endian bytes from the device, or a Java value to be written.
 */
public abstract class MicroLinkUsageData implements IUsageData
{
    private static final Logger theLogger = LogManager.getLogger(MicroLinkUsageData.class);

    /** How long a write waits for the device to echo the new row. */
    private static final long kSetTimeout = 15000L;

    private final char[] theRawBlobData;
    private final Object theDataObject;

    public MicroLinkUsageData(char[] rawBlobData)
    {
        theRawBlobData = rawBlobData;
        theDataObject = null;
    }

    public MicroLinkUsageData(Object dataObject)
    {
        theRawBlobData = null;
        theDataObject = dataObject;
    }

    public char[] getTheRawBlobData()
    {
        return theRawBlobData;
    }

    public Object getTheDataObject()
    {
        return theDataObject;
    }

    @Override
    public Long toLong()
    {
        return null;
    }

    @Override
    public Integer toInteger()
    {
        return null;
    }

    @Override
    public Float toFloat()
    {
        // Derived from toLong, so any fraction is already gone unless a subclass overrides this: a
        // long of 12 gives 12.0.
        Long value = toLong();
        return (value == null) ? null : value.floatValue();
    }

    public Double toDouble()
    {
        Long value = toLong();
        return (value == null) ? null : value.doubleValue();
    }

    /** The big-endian integer (sign-extended if signed) divided by 2^bpl, truncated. */
    public static long convertToLong(char[] data, boolean signed, int bpl) throws InvalidValueException
    {
        // The cast truncates toward zero, so -50.75 becomes -50.
        return (long) convertToDouble(data, signed, bpl);
    }

    /** The big-endian integer (sign-extended if signed) divided by 2^bpl. */
    public static double convertToDouble(char[] data, boolean signed, int bpl) throws InvalidValueException
    {
        // Only 1 to 8 bytes are accepted; null, empty or longer arrays throw.
        if (data == null || data.length == 0 || data.length > 8)
        {
            throw new InvalidValueException("cannot convert " + (data == null ? "null" : data.length + " bytes"));
        }
        long raw = 0;
        for (char c : data)
        {
            // Each char contributes only its low 8 bits, and earlier bytes shift up, so the first
            // byte is the most significant.
            raw = (raw << 8) | (c & 0xFF);
        }
        // With fewer than 8 bytes, a set top bit is sign-extended by subtracting 2^(8*length):
        // {0xFF, 0x38} gives 65336 - 65536 = -200, and with bpl 2 the result is -50.0.
        if (signed && data.length < 8 && (data[0] & 0x80) != 0)
        {
            raw -= 1L << (8 * data.length);
        }
        return raw / Math.pow(2, bpl);
    }

    public static char[] convertFromDouble(double value, int size, boolean signed, int bpl)
    {
        // Scales by 2^bpl and rounds to the nearest integer: 12.3 with bpl 2 gives 49.2, rounded
        // to 49, so size 2 yields {0x00, 0x31}.
        return toBytes(Math.round(value * Math.pow(2, bpl)), size);
    }

    public static char[] convertFromLong(long value, int size, boolean signed, int bpl)
    {
        // Shifting left by bpl multiplies by 2^bpl, so 3 with bpl 4 becomes 48.
        return toBytes(value << bpl, size);
    }

    private static char[] toBytes(long raw, int size)
    {
        char[] bytes = new char[size];
        // Fills from the last index so the result is big-endian, and only the low size bytes are
        // kept; >>= preserves the sign, so -200 in 2 bytes gives {0xFF, 0x38}.
        for (int i = size - 1; i >= 0; i--)
        {
            bytes[i] = (char) (raw & 0xFF);
            raw >>= 8;
        }
        return bytes;
    }

    public long convertToLong(Object object) throws InvalidValueException
    {
        if (object instanceof Number)
        {
            // longValue truncates a fractional Number, so 2.9 gives 2.
            return ((Number) object).longValue();
        }
        try
        {
            // Long.decode accepts hex as "0x1F" or "#1F" and treats a leading zero as octal, so
            // "010" gives 8; null turns into the string "null" and fails.
            return Long.decode(String.valueOf(object).trim());
        }
        catch (NumberFormatException e)
        {
            throw new InvalidValueException("not an integer: " + object);
        }
    }

    public double convertToDouble(Object object) throws InvalidValueException
    {
        if (object instanceof Number)
        {
            return ((Number) object).doubleValue();
        }
        try
        {
            // Forms such as "1e3" are accepted; null turns into "null" and fails like any other
            // non-number.
            return Double.parseDouble(String.valueOf(object).trim());
        }
        catch (NumberFormatException e)
        {
            throw new InvalidValueException("not a number: " + object);
        }
    }

    public String convertToString(Object object) throws InvalidValueException
    {
        if (object == null)
        {
            throw new InvalidValueException("null value");
        }
        return object.toString();
    }

    /** Checks that the usage may be written and that there is a link. */
    public void writeMicroLinkData(IUsageDescriptor descriptor, Usage destUsage, SlaveEngine slaveEngine)
        throws MicroLinkWriteException, InvalidValueException
    {
        // A null descriptor, or a null or empty access string, skips the check; otherwise the
        // access must contain W in either case, so "R" fails and "rw" passes.
        String access = (descriptor == null) ? null : descriptor.getAccess();
        if (access != null && !access.isEmpty() && !access.toUpperCase().contains("W"))
        {
            throw new InvalidValueException(destUsage.getFQUN() + " is not writable (" + access + ")");
        }
        // This method only checks and sends nothing; this null check is the one
        // createAndSendSetMessage relies on.
        if (slaveEngine == null)
        {
            throw new InvalidValueException("no MicroLink link to write " + destUsage.getFQUN());
        }
    }

    /** Sends the value and waits until the device has echoed it. */
    public void createAndSendSetMessage(Usage destUsage, char[] data, SlaveEngine slaveEngine)
        throws MicroLinkWriteException, InvalidValueException
    {
        MicroLinkSetMessage message = new MicroLinkSetMessage(destUsage, data);
        // The message is queued before the wait starts, so a result that arrives during the wait
        // is caught.
        slaveEngine.queueMessage(message);
        boolean success;
        try
        {
            // An interrupt and an unsuccessful wait within kSetTimeout both count as failure.
            // Either way the message's result code is logged and thrown in an
            // InvalidValueException.
            success = message.waitForResult(kSetTimeout);
        }
        catch (InterruptedException e)
        {
            success = false;
        }
        if (!success)
        {
            theLogger.warn("Write of " + destUsage.getFQUN() + " failed, code " + message.getResultCode());
            throw new InvalidValueException("write of " + destUsage.getFQUN() + " failed (" + message.getResultCode() + ")");
        }
    }
}
