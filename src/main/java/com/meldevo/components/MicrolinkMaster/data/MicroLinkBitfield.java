/*
 * Sets and clears single bits of a fixed-width value and keeps a mask that DescriptorHeader passes
 * on to the descriptor.
 */
package com.meldevo.components.MicrolinkMaster.data;

/**
 * A MicroLink bit field: big-endian, bit n = value bit n; the mask tells which bits the UPS supports.
 */
public class MicroLinkBitfield extends AbstractMicroLinkDataType
{
    private boolean theExclusive;
    private long theMask;

    public MicroLinkBitfield(int size, boolean exclusive)
    {
        super(size);
        theExclusive = exclusive;
        // The default mask covers every bit of the width. For example, size 2 gives FFFF, and 8 or
        // more bytes give all 64 bits.
        theMask = size >= 8 ? -1L : (1L << (8 * size)) - 1;
    }

    public void setMaskHex(String hex)
    {
        // Parsing as unsigned accepts a full 16-digit mask with its top bit set.
        theMask = Long.parseUnsignedLong(hex, 16);
    }

    public String getMaskHexStr()
    {
        // Two hex digits per byte of width. For example, size 2 with mask 3 gives "0003".
        return String.format("%0" + (2 * theSize) + "X", theMask);
    }

    public long getMask()
    {
        return theMask;
    }

    public boolean isExclusive()
    {
        return theExclusive;
    }

    public void setBit(int bit)
    {
        // When exclusive, setting one bit clears all the others.
        long v = theExclusive ? 0 : getLong(false);
        setLong(v | (1L << bit));
    }

    public void clearBit(int bit)
    {
        setLong(getLong(false) & ~(1L << bit));
    }

    public void clear()
    {
        setLong(0);
    }
}
