/*
 * Converts between a decimal string and the scaled integer stored in the bytes, using the binary
 * point for scaling and the display decimal point for output precision.
 */
package com.meldevo.components.MicrolinkMaster.data;

import java.math.BigDecimal;

/**
 * A MicroLink binary point integer: the value times 2^binaryPointLocation, as a big-endian integer.
 */
public class MicroLinkBinaryPointInteger extends AbstractMicroLinkDataType
{
    private boolean theSigned;
    private int theBPLocation = 0;
    private int theDDPLocation = 0;

    public MicroLinkBinaryPointInteger(int size, boolean signed)
    {
        super(size);
        theSigned = signed;
    }

    @Override
    public boolean hasMaxMinValue()
    {
        return true;
    }

    public void setBinaryPointInformation(int bpLocation, int ddpLocation)
    {
        theBPLocation = bpLocation;
        theDDPLocation = ddpLocation;
    }

    public void setBPIFromDecimalString(String decimal)
    {
        // Multiplies by 2^binaryPoint, rounds half up and stores the result at the value's width.
        // For example, a binary point of 6 with "12.5" gives 800, which is 03 20 in 2 bytes.
        setLong(new BigDecimal(decimal.trim()).multiply(BigDecimal.valueOf(1L << theBPLocation)).setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
    }

    public String getBPIValueAsString()
    {
        // Dividing by a power of two always gives a finite decimal, so divide needs no rounding
        // mode here. For example, 800 / 64 = 12.5, shown as "12.5" with one display digit.
        return BigDecimal.valueOf(getLong(theSigned)).divide(BigDecimal.valueOf(1L << theBPLocation))
                .setScale(theDDPLocation, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
