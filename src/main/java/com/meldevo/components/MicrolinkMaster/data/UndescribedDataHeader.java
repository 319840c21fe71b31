package com.meldevo.components.MicrolinkMaster.data;

/**
 * Header of the undescribed data; the emulated UPS carries none, so it is empty.
 */
public class UndescribedDataHeader
{
    /**
     * row and offset are unused. This header always has zero length, so it shifts nothing in the
     * layout.
     */
    public UndescribedDataHeader(SeriesFile seriesFile, int row, int offset)
    {
    }

    public byte[] getBytes()
    {
        return new byte[0];
    }

    public int getHeaderByteLength()
    {
        return 0;
    }
}
