/*
 * Declares how one master FQUID is read from, written to and ranged against a UPS-Link UPS. Every
 * exchange goes through the ISerialUPS passed in.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;

import java.io.IOException;

/** Reads/writes one master FQUID from/to a UPS-Link UPS. */
public interface IFQUIDDataTranslator
{
    IMicroLinkDataType readData(ISerialUPS theUPS) throws TimeoutException, DeviceClosedException, IOException, Exception;

    boolean writeData(ISerialUPS theUPS, char[] data) throws IOException;

    Integer[] getRange(ISerialUPS theUPS);

    /** the UPS's answer to a UPS-Link command */
    default String read(ISerialUPS theUPS, String theCommand) throws IOException, TimeoutException, DeviceClosedException
    {
        // By default the command is sent unchanged, and the UPS's answer line comes back as the
        // value.
        return theUPS.writeAndRead(theCommand);
    }
}
