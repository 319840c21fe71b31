/*
 * Holds a value as a fixed-width big-endian byte array, plus an optional min/max range. Subclasses
 * work on it as a number through getLong and setLong, which convert between the bytes and a long.
 * The range is stored as longs and written back as bytes of the value's own width.
 */
package com.meldevo.components.MicrolinkMaster.data;

/**
 * A fixed-size big-endian MicroLink value, with an optional min/max range.
 */
public abstract class AbstractMicroLinkDataType implements IMicroLinkDataType
{
    protected int theSize;
    protected byte[] theValue;
    protected Long theMin = null;
    protected Long theMax = null;

    protected AbstractMicroLinkDataType(int size)
    {
        theSize = size;
        theValue = new byte[size];
    }

    public byte[] getValueByteArray()
    {
        return theValue.clone();
    }

    public void setValue(byte[] bytes)
    {
        // A fresh array of the fixed width means shorter input is zero-filled at the end and
        // longer input is cut. For example, size 4 with bytes 12 34 gives 12 34 00 00.
        theValue = new byte[theSize];
        System.arraycopy(bytes, 0, theValue, 0, Math.min(bytes.length, theSize));
    }

    public int getSize()
    {
        return theSize;
    }

    /** true for the types whose descriptor carries a range */
    public boolean hasMaxMinValue()
    {
        return false;
    }

    public void setMinMaxFromInt(Integer min, Integer max)
    {
        theMin = min == null ? null : min.longValue();
        theMax = max == null ? null : max.longValue();
    }

    /**
     * A range counts only when both ends are set. DescriptorHeader checks this before it calls
     * getMinBytes or getMaxBytes.
     */
    public boolean hasRange()
    {
        return theMin != null && theMax != null;
    }

    public byte[] getMinBytes()
    {
        return toBytes(theMin, theSize);
    }

    public byte[] getMaxBytes()
    {
        return toBytes(theMax, theSize);
    }

    /**
     * Reads the bytes high byte first. When the value is signed, narrower than 8 bytes and has its
     * top bit set, 2^(8*size) is subtracted. For example, size 2 with bytes FF FE gives 65534 -
     * 65536 = -2.
     */
    protected long getLong(boolean signed)
    {
        long v = 0;
        for (byte b : theValue)
        {
            v = (v << 8) | (b & 0xFF);
        }
        if (signed && theSize < 8 && (theValue[0] & 0x80) != 0)
        {
            v -= 1L << (8 * theSize);
        }
        return v;
    }

    protected void setLong(long v)
    {
        theValue = toBytes(v, theSize);
    }

    /**
     * Keeps only the low size bytes, with the least significant byte last. Higher bits are
     * dropped, so -2 at size 2 becomes FF FE.
     */
    protected static byte[] toBytes(long v, int size)
    {
        byte[] b = new byte[size];
        for (int i = size - 1; i >= 0; i--)
        {
            b[i] = (byte) (v & 0xFF);
            v >>= 8;
        }
        return b;
    }
}
