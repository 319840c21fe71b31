/*
 * Maps the names L, M and H to device values 0, 1 and 2 by position, through the name/value
 * converter.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.m11.arch.ObjectId;

/** Input sensitivity: device 0 low, 1 medium, 2 high. */
public class SensitivityVC extends ValueValidatorConverter
{
    public SensitivityVC(IUPSCommunicator communicator, ObjectId oid)
    {
        super(new String[] {"L", "M", "H"}, new Integer[] {0, 1, 2});
    }
}
