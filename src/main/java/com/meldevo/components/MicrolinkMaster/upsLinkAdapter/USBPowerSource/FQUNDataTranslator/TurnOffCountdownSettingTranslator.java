package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

/** The turn-off delay setting, an enumeration over the UPS's range. */
public class TurnOffCountdownSettingTranslator extends EnumTranslator
{
    /**
     * All behaviour comes from EnumTranslator; only the usage is supplied.
     */
    public TurnOffCountdownSettingTranslator(String usage)
    {
        super(usage);
    }
}
