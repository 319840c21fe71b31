package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource;

import java.util.Vector;

/**
 * The allowed values of the UPS-Link settings, from the UPS's answer to Ctrl-Z: entries separated by '#', each
 * [command char][model char][number of values digit][value length digit][values...].
 */
public class UPSCtrlZParamUtil
{
    /**
     * Stays empty until detection stores the Ctrl-Z answer.
     */
    private static String theCtrlZResponse = "";

    private UPSCtrlZParamUtil()
    {
    }

    /**
     * Synchronized because the detector thread writes this while query threads read it.
     */
    public static synchronized void setCtrlZResponse(String aResponse)
    {
        // A null answer is stored as "", which yields no allowed values.
        theCtrlZResponse = aResponse == null ? "" : aResponse;
    }

    public static synchronized Vector<String> getAvailableCommands(char aCommand)
    {
        Vector<String> values = new Vector<String>();
        for (String entry : theCtrlZResponse.split("#"))
        {
            // Every matching entry is collected, so several entries for the same command append
            // their values, duplicates included.
            if (entry.length() >= 4 && entry.charAt(0) == aCommand)
            {
                // Count and length are single decimal digits. For example, "oX33100120230" gives
                // "100", "120" and "230".
                int count = entry.charAt(2) - '0';
                int length = entry.charAt(3) - '0';
                // A truncated entry yields fewer values instead of throwing.
                for (int i = 0; i < count && 4 + (i + 1) * length <= entry.length(); i++)
                {
                    values.add(entry.substring(4 + i * length, 4 + (i + 1) * length));
                }
            }
        }
        return values;
    }
}
