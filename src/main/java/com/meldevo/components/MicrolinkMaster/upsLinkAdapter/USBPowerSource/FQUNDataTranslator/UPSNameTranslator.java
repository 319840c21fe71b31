package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

/** The UPS name, a string of fixed length. */
public class UPSNameTranslator extends StringTranslator
{
    /**
     * The fixed length is passed unchanged to StringTranslator.
     */
    public UPSNameTranslator(String usage, int length)
    {
        super(usage, length);
    }
}
