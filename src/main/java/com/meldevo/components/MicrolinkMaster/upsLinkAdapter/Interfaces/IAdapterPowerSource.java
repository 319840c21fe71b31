/*
 * The calls the MicroLink master makes on an adapter-backed power source. It is started with an
 * IDeviceListener and stopped, reports its series name, and reads and writes values addressed by
 * master FQUID. Reads come back as MicroLink data types whose bytes can go straight into the blob,
 * while writes take the data as a char array.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces;

import com.meldevo.components.MicrolinkMaster.IDeviceListener;
import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceLockException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;

import java.util.ArrayList;

/**
 * A UPS reached over a non-MicroLink link (USB HID, UPS-Link, simple signalling) whose values
 * MicrolinkMasterEngine turns into MicroLink rows. Values are addressed by master FQUID (e.g. "02:04.05.9F").
 */
public interface IAdapterPowerSource
{
    void startCommunicating(IDeviceListener theMaster);

    void stopCommunicating();

    void deviceDetected();

    void deviceNotResponding();

    String getSeries();

    /**
     * May fail with UnsupportedUsageException as well as device, lock and value errors, so a
     * caller can tell an unsupported usage from a communication failure.
     */
    IMicroLinkDataType queryDevice(String fquid) throws DeviceClosedException, DeviceLockException, InvalidValueException,
            InvalidObjectIdException, CommunicationException, UnsupportedUsageException;

    void writeToDevice(String fquid, char[] data) throws DeviceLockException, DeviceClosedException, InvalidValueException,
            InvalidObjectIdException, CommunicationException;

    /**
     * The bounds come as Integer objects, the same type that
     * AbstractMicroLinkDataType.setMinMaxFromInt accepts.
     */
    Integer[] queryRange(String fquid);

    ArrayList<String> getTranslatorsOverridingSeriesFile();
}
