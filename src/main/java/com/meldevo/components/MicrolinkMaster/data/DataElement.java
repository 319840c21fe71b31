/*
 * Pairs one series-file item with its type code and with where its bytes sit in the blob. Setting
 * the absolute offset also derives the column within the row, while the row itself is set on its
 * own. A Usage passed to the constructor gets a reference back to its element.
 */
package com.meldevo.components.MicrolinkMaster.data;

/**
 * An element of a series file and where its data sits in the blob.
 * Types: 103 usage, 105 atomic data container, 107 collection array.
 */
public class DataElement
{
    public static final int kUsage = 103;
    public static final int kAtomicDataContainer = 105;
    public static final int kCollectionArray = 107;

    private int theType;
    private Object theData;
    private int theRowLength;
    private int theBlobRow;
    /**
     * Package-visible. Here it is only set through setDescribedDataOffsetInBlob.
     */
    int blobOffsetInRow;
    private int theDescribedDataOffsetInBlob;
    private String theStaticOrDynamic;

    public DataElement(int type, Object data, int rowLength)
    {
        theType = type;
        theData = data;
        theRowLength = rowLength;
        if (data instanceof Usage)
        {
            ((Usage) data).setParentRef(this);
        }
    }

    public int getType()
    {
        return theType;
    }

    public Object getData()
    {
        return theData;
    }

    public String getName()
    {
        return theData instanceof Usage ? ((Usage) theData).getName() : String.valueOf(theData);
    }

    public int getBlobRow()
    {
        return theBlobRow;
    }

    public void setBlobRow(int row)
    {
        theBlobRow = row;
    }

    public int getBlobOffsetInRow()
    {
        return blobOffsetInRow;
    }

    public int getDescribedDataOffsetInBlob()
    {
        return theDescribedDataOffsetInBlob;
    }

    public void setDescribedDataOffsetInBlob(int offset)
    {
        theDescribedDataOffsetInBlob = offset;
        // The column is the offset modulo the row length. For example, offset 37 with a row length
        // of 16 gives column 5. A row length of 0 makes this throw ArithmeticException.
        blobOffsetInRow = offset % theRowLength;
    }

    public String getStaticOrDynamic()
    {
        return theStaticOrDynamic;
    }

    public void setStaticOrDynamic(String s)
    {
        theStaticOrDynamic = s;
    }
}
