/*
 * Converts like its parent with exponent 0, so device 350 reads as 350.0f and writes round to
 * whole numbers.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.m11.arch.ObjectId;

/** The load power in watts, as a Float. */
public class LoadPowerConverter extends FloatConverter
{
    public LoadPowerConverter(IUPSCommunicator communicator, ObjectId modelOid, ObjectId outputVoltageOid)
    {
        super(0);
    }
}
