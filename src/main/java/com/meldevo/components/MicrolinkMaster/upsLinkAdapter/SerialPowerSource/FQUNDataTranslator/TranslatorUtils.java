/*
 * Moves a UPS-Link setting to a target value by sending the edit command "-" and reading again.
 * The translator's own read is used for each reading. The loop ends on a match, a null reading, or
 * after 32 steps.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;

import java.io.IOException;

public class TranslatorUtils
{
    /**
     * Caps the steps so a target the setting never reaches makes editSetting return false instead
     * of looping.
     */
    private static final int kMaxEdits = 32;

    private TranslatorUtils()
    {
    }

    /** Steps a UPS-Link setting with the edit command '-' until it reads the target value. */
    public static boolean editSetting(IFQUIDDataTranslator theTranslator, String theCommand, ISerialUPS theUPS, String theTarget)
            throws IOException, TimeoutException, DeviceClosedException
    {
        String current = theTranslator.read(theUPS, theCommand);
        // A null reading ends the loop and returns false.
        for (int i = 0; i < kMaxEdits && current != null; i++)
        {
            // Only whitespace is trimmed, so the target must carry the same zero padding as the
            // UPS's answer.
            if (current.trim().equals(theTarget.trim()))
            {
                return true;
            }
            // The UPS's answer to "-" is ignored; only the following read decides whether the
            // target is reached.
            theUPS.writeAndRead("-");
            current = theTranslator.read(theUPS, theCommand);
        }
        return false;
    }
}
