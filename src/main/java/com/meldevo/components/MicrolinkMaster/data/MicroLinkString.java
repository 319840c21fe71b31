package com.meldevo.components.MicrolinkMaster.data;

import java.nio.charset.StandardCharsets;

/**
 * A MicroLink string of fixed length, padded with NULs.
 */
public class MicroLinkString extends AbstractMicroLinkDataType
{
    public MicroLinkString(int length, String value)
    {
        super(length);
        if (value != null)
        {
            // ISO-8859-1 gives one byte per character. A null value leaves the value as the base
            // class sets it.
            setValue(value.getBytes(StandardCharsets.ISO_8859_1));
        }
    }
}
