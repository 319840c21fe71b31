package com.meldevo.components.MicrolinkMaster.data;

import java.util.Vector;

/**
 * A nested list of series file elements.
 */
public class CollectionArray
{
    /**
     * DataBlob.extractUsages walks these in order, recursing, so their order sets the blob layout.
     */
    private Vector<DataElement> theDataElements = new Vector<DataElement>();

    public Vector<DataElement> getDataElements()
    {
        return theDataElements;
    }
}
