package com.meldevo.components.MicrolinkMaster.data;

/**
 * The 8-byte MicroLink header at the start of row 0 (row0[1..8]):
 * [0] MicroLink version (10), [1] row length, [2] number of rows, [3] flags (0x08 descriptor present,
 * 0x02 usages do not straddle rows), [4..5] series id (big-endian), [6] series data version, [7] 0.
 */
public class MicroLinkHeader
{
    public static final int kMicroLinkVersion = 10;
    public static final int kHeaderLength = 8;

    /**
     * Byte [7] is never assigned and stays 0.
     */
    private byte[] theBytes = new byte[kHeaderLength];

    public MicroLinkHeader(SeriesFile seriesFile)
    {
        theBytes[0] = (byte) kMicroLinkVersion;
        // Row length and row count keep only their low 8 bits, so 256 becomes 0.
        theBytes[1] = (byte) Integer.parseInt(seriesFile.getRowLength());
        theBytes[2] = (byte) Integer.parseInt(seriesFile.getNumberOfRows());
        theBytes[3] = (byte) seriesFile.getFlags();
        theBytes[4] = (byte) (seriesFile.getSeriesId() >> 8);
        theBytes[5] = (byte) seriesFile.getSeriesId();
        theBytes[6] = (byte) seriesFile.getSeriesDataVersion();
    }

    public byte[] getBytes()
    {
        // Returns a copy, so callers cannot change the header bytes.
        return theBytes.clone();
    }

    public int getHeaderByteLength()
    {
        return kHeaderLength;
    }

    public byte getFlags()
    {
        return theBytes[3];
    }

    public void setNumRows(int numRows)
    {
        theBytes[2] = (byte) numRows;
    }
}
