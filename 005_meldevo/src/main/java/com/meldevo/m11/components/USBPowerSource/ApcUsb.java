package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceDoesNotExistException;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Java side of the native library ApcUsb_ul for the HID access of USB UPSs. The native enumeration calls back
 * addPowerDevice(serial, path) for each UPS. When the library cannot be loaded, the calls go to ApcUsbNativeStandIn.
 */
public class ApcUsb implements IApcUsb
{
    private static final Logger theLogger = LogManager.getLogger(ApcUsb.class);

    public static final String kApcUsbDllName = "ApcUsb_ul";

    private static Boolean theLibraryIsLoaded = null;

    private Vector<IUsbUps> theUpsDevices = new Vector<IUsbUps>();

    static synchronized boolean isLibraryLoaded()
    {
        if (theLibraryIsLoaded == null)
        {
            try
            {
                System.loadLibrary(kApcUsbDllName);
                theLibraryIsLoaded = true;
            }
            catch (UnsatisfiedLinkError | SecurityException e)
            {
                theLogger.info("Library " + kApcUsbDllName + " not loaded (" + e.getMessage() + "), using the Java stand-in");
                theLibraryIsLoaded = false;
            }
        }
        return theLibraryIsLoaded;
    }

    public int enumPowerDevices()
    {
        return isLibraryLoaded() ? enumPowerDevicesNative() : ApcUsbNativeStandIn.enumPowerDevices(this::addPowerDevice);
    }

    private native int enumPowerDevicesNative();

    /** called back by the enumeration */
    public void addPowerDevice(String theSerialNumber, String theDevicePath)
    {
        theUpsDevices.add(new UsbUps(theDevicePath, theSerialNumber));
    }

    public void resetPowerDeviceList()
    {
        for (IUsbUps ups : theUpsDevices)
        {
            ((UsbUps) ups).destroy();
        }
        theUpsDevices = new Vector<IUsbUps>();
    }

    public IUsbUps getPowerDevice(String theSerialNumber) throws DeviceDoesNotExistException
    {
        for (IUsbUps ups : theUpsDevices)
        {
            if (ups.getSerialNumber() != null && ups.getSerialNumber().equals(theSerialNumber))
            {
                return ups;
            }
        }
        throw new DeviceDoesNotExistException("Device " + theSerialNumber + " cannot be found");
    }

    public Vector<IUsbUps> getAllDevices()
    {
        return theUpsDevices;
    }
}
