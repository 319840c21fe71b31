package com.meldevo.components.MicrolinkMaster.data;

/**
 * A group of usages that must sit in one row.
 */
public class AtomicDataContainer
{
    /**
     * Length of the whole group. DataBlob rejects a group longer than one row.
     */
    private int theDataLength;

    public AtomicDataContainer(int dataLength)
    {
        theDataLength = dataLength;
    }

    public int getDataLength()
    {
        return theDataLength;
    }
}
