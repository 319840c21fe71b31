/*
 * Serializes access to one USB UPS chosen by serial number. Each query, write and range request
 * takes the mutex and opens the device. It then looks up the FQUID's translator in the shared
 * converter table, runs it against the open device, and finally closes the device and releases the
 * mutex. Device enumeration uses a library handle created on demand; reset discards that handle so
 * the next enumeration starts fresh. reset also resets the converter when at least one device is
 * attached. setDeviceSerialNumber must be called before any locked operation, because openDevice
 * refuses to run without a serial number.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceLockException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceOpenException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.InterruptException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.ApcUsbFactory;
import com.meldevo.m11.components.USBPowerSource.IApcUsb;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Translates FQUIDs into USB requests. The translation is done by looking up the data
 * translator assigned to an FQUID in the FQUID table.
 */

public class USBUPSCommunicator implements IUPSCommunicator {
    private static final Logger theLogger = LogManager.getLogger(USBUPSCommunicator.class);

    /**
     * Library handle created by enumerateDevices and discarded by reset and finalize. openDevice
     * reads it without creating it, so enumeration must have run before a device can be opened.
     */
    private IApcUsb theApcUsb;
    private IUsbUps theUps;
    /**
     * Tracks whether theUps is open, so opening and closing each act only once per lock cycle.
     */
    private boolean theDeviceIsOpened = false;
    /**
     * Taken in lockDevice and released in unlockDevice; every device read and write in this class
     * happens between those two calls.
     */
    private Mutex theLock = new Mutex();
    private HashMap<String, USBRecord> theOIDTable = new HashMap<String, USBRecord>();
    /**
     * Serial number of the chosen device; while it is null, openDevice throws.
     */
    private String theDeviceSerialNumber = null;

    public USBUPSCommunicator() {
    }

    public void setDeviceSerialNumber(String serialNumber) {
        theDeviceSerialNumber = serialNumber;

    }

    /** this function resets the apc usb library */
    public void reset() {
        theLogger.entry();
        if (theApcUsb != null) {
            // The old handle's device list is released before the handle is dropped, so the
            // enumeration below builds a new list.
            theApcUsb.resetPowerDeviceList();
            theApcUsb = null;
        }
        Vector<IUsbUps> devices = enumerateDevices();
        if (OEMDebug.OEM)
            OEMDebug.log("There are(is) " + devices.size() + " usb ups devices connected");
        // The converter is reset only when at least one device is present; with zero devices its
        // state is left as it was.
        if (devices.size() > 0) {
            FQUIDToUSBConverter.INSTANCE.reset();
        }
    }

    /**
     * enumerate usb devices and return a vector of devices
     */
    public Vector<IUsbUps> enumerateDevices() {
        theLogger.entry();
        // Enumeration runs only when a new handle is created; later calls return the same handle's
        // list until reset or finalize clears it.
        if (theApcUsb == null) {
            theApcUsb = ApcUsbFactory.INSTANCE.getApcUsb();
            theApcUsb.enumPowerDevices();
        }
        return theApcUsb.getAllDevices();
    }

    @Override
    public void openDevice() throws DeviceOpenException {
        theLogger.entry();
        // Nothing is done when the device is already open.
        if (!theDeviceIsOpened) {
            if (theDeviceSerialNumber == null) {
                throw new DeviceOpenException("Device URL reference is null");
            }
            // Any lookup failure for the serial number is rethrown as DeviceOpenException.
            try {
                theUps = theApcUsb.getPowerDevice(theDeviceSerialNumber);
            }
            catch (Exception e) {
                theLogger.warn("openDevice: " + theDeviceSerialNumber + " not found\n " + e.toString());
                throw new DeviceOpenException(theDeviceSerialNumber + " not found");
            }
            if (theUps == null) {
                theLogger.warn("openDevice: UPS reference is null");
                throw new DeviceOpenException("UPS reference is null");
            }
            // A false return from the library also becomes DeviceOpenException, and
            // theDeviceIsOpened stays false.
            if (theUps.openPowerDevice() != true) {
                theLogger.warn("openDevice: unable to open power device " + theDeviceSerialNumber);
                throw new DeviceOpenException("unable to open power device");
            }
            theDeviceIsOpened = true;
        }
    }

    @Override
    public void closeDevice() {
        if (theDeviceIsOpened)
            theUps.closePowerDevice();
        // The flag is cleared even when nothing was open.
        theDeviceIsOpened = false;
    }

    @Override
    public void forceDeviceClosed() {
        // Waiting on the mutex lets a request running on another thread finish first. unlockDevice
        // then closes the device and releases the lock.
        theLock.lock();
        unlockDevice();
    }

    @Override
    public boolean isDeviceOpen() {
        return theDeviceIsOpened;
    }

    @Override
    public void lockDevice() throws DeviceClosedException, InterruptException {
        theLogger.entry();
        // On success the lock stays held, so callers must pair this call with unlockDevice; the
        // request methods below do so in finally blocks.
        theLock.lock();
        theLogger.trace("lockDevice GOT LOCK");
        try {
            openDevice();
        }
        catch (DeviceOpenException e) {
            // On an open failure the lock is released here, so the caller must not call
            // unlockDevice.
            theLock.unlock();
            theLogger.trace("lockDevice RELEASED LOCK");
            throw new DeviceClosedException(e.getMessage());
        }
    }

    @Override
    public void unlockDevice() {
        theLogger.entry();
        closeDevice();
        theLock.unlock();
        theLogger.trace("device unlocked");
    }

    @Override
    public IMicroLinkDataType queryDevice(String fquid) throws DeviceClosedException, DeviceLockException,
            InvalidValueException, InvalidObjectIdException, CommunicationException, UnsupportedUsageException {
        IFQUIDDataTranslator translator;
        IMicroLinkDataType result = null;
        theLogger.entry(fquid);
        try {
            // An interrupt becomes DeviceLockException. A DeviceClosedException from a failed open
            // passes straight through without unlocking, since lockDevice has already released the
            // lock.
            lockDevice();
        }
        catch (InterruptException ie) {
            if (OEMDebug.OEM)
                OEMDebug.log(fquid.toString() + " - lockDevice interrupted");
            theLogger.warn("DeviceTranslator.queryDevice(" + fquid.toString() + ") - lockDevice interrupted");
            throw new DeviceLockException(ie.getMessage());
        }
        try {
            // get actual data from the UPS
            translator = (IFQUIDDataTranslator)FQUIDToUSBConverter.INSTANCE.getTable().get(fquid);

            // An FQUID with no translator gives a null result rather than an exception.
            if (translator != null) {
                result = translator.readData(theUps);
            }
        }
        finally {
            // Runs even when the translator throws, so after a successful lock the device is
            // closed and the mutex freed on every path.
            unlockDevice();
        }

        return result;
    }

    @Override
    public void writeToDevice(String fquid, char[] data) throws DeviceClosedException, DeviceLockException,
            InvalidValueException, InvalidObjectIdException, CommunicationException {
        IFQUIDDataTranslator translator;
        theLogger.entry();
        try {
            lockDevice();
        }
        catch (InterruptException ie) {
            if (OEMDebug.OEM)
                OEMDebug.log(fquid.toString() + " - lockDevice interrupted");
            theLogger.debug("DeviceTranslator.writeToDevice(" + fquid.toString() + ") - lockDevice interrupted");
            throw new DeviceLockException(ie.getMessage());
        }
        try {
            // try to write data to the UPS
            translator = (IFQUIDDataTranslator)FQUIDToUSBConverter.INSTANCE.getTable().get(fquid);
            if (translator != null) {

                // A false result from the translator becomes CommunicationException, and the
                // finally block still unlocks.
                if (translator.writeData(theUps, data) != true) {
                    theLogger.error("writeToDevice(" + fquid + ", " + new String(data) + ") failed");
                    if (OEMDebug.OEM)
                        OEMDebug.log(fquid.toString() + " - set false CommunicationException");
                    throw new CommunicationException();
                }
                else {
                    theLogger.info("writeToDevice(" + fquid + ", " + new String(data) + ") success");
                }
                try {
                    // After a successful write the lock is held for one more second, so the next
                    // request waits. An interrupt only shortens this pause.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    theLogger.warn("Post write sleep interrupted, returning early");
                }
            }
            else {
                // An unknown FQUID is logged and the write returns normally, with no exception.
                theLogger.warn("Unable to retrieve translator, could not write data for " + fquid);
            }
        }
        finally {
            unlockDevice();
        }

    }

    /**
     * queries the range based upon the passed in fquid
     * @param fquid
     * @return an Integer array containing the range values, null if the range could not be retrieved
     * @throws DeviceLockException
     * @throws DeviceClosedException
     */
    @Override
    public Integer[] queryRange(String fquid) throws DeviceClosedException, DeviceLockException {
        Integer[] range = null;
        theLogger.entry(fquid);
        try {
            lockDevice();
        }
        catch (InterruptException ie) {
            theLogger.debug("DeviceTranslator.queryRange(" + fquid + ") - lockDevice interrupted");
            throw new DeviceLockException(ie.getMessage());
        }
        try {
            IFQUIDDataTranslator translator;
            // get actual data from the UPS
            translator = (IFQUIDDataTranslator)FQUIDToUSBConverter.INSTANCE.getTable().get(fquid);

            // As with queries, an unknown FQUID gives null.
            if (translator != null) {
                range = translator.getRange(theUps);
            }
        }
        finally {
            unlockDevice();
        }
        return range;
    }

    @Override
    protected void finalize() {
        // On collection, the handle's device list is released while holding the mutex, so this
        // first waits for any locked operation to finish.
        theLogger.entry();
        // release the apc usb library's device list
        theLock.lock();
        theLogger.debug("finalize GOT LOCK");
        if (theApcUsb != null) {
            theApcUsb.resetPowerDeviceList();
            theApcUsb = null;
        }
        theLock.unlock();
        theLogger.debug("finalize RELEASED LOCK");
    }

}
