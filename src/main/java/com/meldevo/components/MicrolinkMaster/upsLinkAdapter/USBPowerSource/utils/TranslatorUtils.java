package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;

public class TranslatorUtils
{
    private TranslatorUtils()
    {
    }

    /** Fills minMax with the device's range of the usage (once); false if the device has none. */
    public static boolean initMinMax(IUsbUps ups, String usage, Integer[] minMax)
    {
        if (minMax[0] == null || minMax[1] == null)
        {
            Object min = ups.getRange(usage, 0);
            Object max = ups.getRange(usage, 1);
            if (min instanceof Integer && max instanceof Integer)
            {
                minMax[0] = (Integer) min;
                minMax[1] = (Integer) max;
            }
        }
        return minMax[0] != null && minMax[1] != null;
    }
}
