package com.meldevo.components.MicrolinkMaster.data;

/**
 * A MicroLink value as the bytes that go into the blob (big-endian).
 */
public interface IMicroLinkDataType
{
    /**
     * Usage.getValueByteArray pads this with zeros or cuts it to the usage width.
     */
    byte[] getValueByteArray();
}
