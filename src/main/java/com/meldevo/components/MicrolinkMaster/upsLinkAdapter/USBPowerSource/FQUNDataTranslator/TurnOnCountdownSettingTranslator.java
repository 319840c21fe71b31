package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

/** The turn-on delay setting, an enumeration over the UPS's range. */
public class TurnOnCountdownSettingTranslator extends EnumTranslator
{
    /**
     * All behaviour comes from EnumTranslator; only the usage is supplied.
     */
    public TurnOnCountdownSettingTranslator(String usage)
    {
        super(usage);
    }
}
