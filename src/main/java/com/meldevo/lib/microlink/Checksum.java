package com.meldevo.lib.microlink;

/**
 * The 2-byte checksum that ends every row and every set message: over the bytes before it,
 * [0] = sum of the bytes mod 256, [1] = sum of the running sums mod 256 (Fletcher style).
 */
public final class Checksum
{
    private Checksum()
    {
    }

    /**
     * length lets the caller leave out trailing bytes, such as the checksum slot itself.
     */
    public static short[] calcChecksum(char[] data, int length)
    {
        int sum = 0;
        int sumOfSums = 0;
        for (int i = 0; i < length; i++)
        {
            // Only the low byte of each char counts, so the sum wraps modulo 256.
            sum = (sum + (data[i] & 0xFF)) & 0xFF;
            sumOfSums = (sumOfSums + sum) & 0xFF;
        }
        return new short[] { (short) sum, (short) sumOfSums };
    }
}
