package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;

import java.io.IOException;

/** A UPS-Link (serial ASCII) UPS: sends a command and returns the UPS's answer line. */
public interface ISerialUPS
{
    /**
     * Sends one command per call and returns the single answer line.
     */
    String writeAndRead(String aCommand) throws IOException, TimeoutException, DeviceClosedException;
}
