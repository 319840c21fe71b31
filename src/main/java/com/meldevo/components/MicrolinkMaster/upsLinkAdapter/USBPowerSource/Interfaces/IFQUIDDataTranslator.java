/*
 * Declares the contract each FQUID translator meets: read a UPS value into a MicroLink data
 * object, write a char array to the UPS and report success, and report the device's range. It also
 * holds a shared component ID constant.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

/**
 * Reads/writes one master FQUID from/to a USB HID UPS.
 */
public interface IFQUIDDataTranslator
{
    ComponentID MICROLINKPOWERSOURCE_COMPONENT_ID = new ComponentID("MicroLinkPowerSource");

    IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException, UnsupportedUsageException, InvalidValueException;

    boolean writeData(IUsbUps ups, char[] data);

    Integer[] getRange(IUsbUps ups);
}
