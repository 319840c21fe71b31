package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.m11.arch.ObjectId;

/** A voltage setting in volts, accepted within the device's range. */
public class LowTransferVoltageVC extends StringValidatorConverter
{
    public LowTransferVoltageVC(IUPSCommunicator communicator, ObjectId oid)
    {
        // Step 0 means only the device's range is checked.
        super(communicator, oid, 0);
    }
}
