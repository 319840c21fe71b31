package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

/** Which test a test translator drives: runtime calibration or self test. */
public enum TestType
{
    /**
     * Only RTC allows the abort command and uses its own status bit map.
     */
    RTC, SELFTEST
}
