package com.meldevo.components.MicrolinkMaster.data;

/**
 * One usage of a series file: its master FQUID (e.g. "02:04.05.9F"), name, type and current value.
 */
public class Usage
{
    public static final int kTypeBinaryPointInteger = 901;
    public static final int kTypeBitField = 902;
    public static final int kTypeEnumeration = 903;
    public static final int kTypeString = 905; // not 904: DataBlob lets type 904 straddle rows, the descriptor parser does not

    private String theFquid;
    private String theName;
    private int theDataType;
    /**
     * Package-private, so same-package code can change the width.
     */
    int theByteWidth;
    private IMicroLinkDataType theDataObject;
    private DataElement theParent;

    public Usage(String fquid, String name, int dataType, IMicroLinkDataType dataObject, int byteWidth)
    {
        theFquid = fquid;
        theName = name;
        theDataType = dataType;
        theDataObject = dataObject;
        theByteWidth = byteWidth;
    }

    /** the padded master form, e.g. "02:04.09.03:10[00].02:4A" */
    public String getNewFquid()
    {
        return theFquid;
    }

    /** the slave (unpadded) form, e.g. "2:4.9.3:10[0].2:4A" */
    public String getFqun()
    {
        // Strips the leading zeros of each hex group but keeps its last digit. For example,
        // "02:04.05.9F" becomes "2:4.5.9F" and "[00]" becomes "[0]".
        return theFquid.replaceAll("(?<![0-9A-Fa-f])0+(?=[0-9A-Fa-f])", "");
    }

    public String getFormattedFqun()
    {
        return getFqun() + " (" + theName + ")";
    }

    public String getName()
    {
        return theName;
    }

    public int getDataType()
    {
        return theDataType;
    }

    public int getByteWidth()
    {
        return theByteWidth;
    }

    public DataElement getParentRef()
    {
        return theParent;
    }

    void setParentRef(DataElement parent)
    {
        theParent = parent;
    }

    public IMicroLinkDataType getDataObject()
    {
        return theDataObject;
    }

    public byte[] getValueByteArray()
    {
        // The value is cut or right-padded with zeros to the usage width. For example, a 1-byte
        // value v in a 2-byte usage gives [v, 0].
        byte[] b = new byte[theByteWidth];
        byte[] v = theDataObject.getValueByteArray();
        System.arraycopy(v, 0, b, 0, Math.min(v.length, theByteWidth));
        return b;
    }

    /**
     * The data object must extend AbstractMicroLinkDataType, or this cast throws
     * ClassCastException.
     */
    public void setValue(byte[] bytes)
    {
        ((AbstractMicroLinkDataType) theDataObject).setValue(bytes);
    }
}
