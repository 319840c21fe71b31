package com.meldevo.m11.components.USBPowerSource;

/**
 * One USB HID UPS of the native library ApcUsb_ul (a C++ object behind theUsbUps), or of its Java stand-in.
 */
public class UsbUps implements IUsbUps
{
    private String theDevicePath;
    private String theSerialNumber;
    private long theUsbUps;

    public UsbUps(String theDevicePath, String theSerialNumber)
    {
        this.theDevicePath = theDevicePath;
        this.theSerialNumber = theSerialNumber;
        theUsbUps = ApcUsb.isLibraryLoaded() ? create(theDevicePath, theSerialNumber) : ApcUsbNativeStandIn.create(theDevicePath, theSerialNumber);
    }

    public String getDevicePath()
    {
        return theDevicePath;
    }

    public String getSerialNumber()
    {
        return theSerialNumber;
    }

    public void destroy()
    {
        if (theUsbUps != 0)
        {
            if (ApcUsb.isLibraryLoaded())
                destroy(theUsbUps);
            else
                ApcUsbNativeStandIn.destroy(theUsbUps);
            theUsbUps = 0;
        }
    }

    public boolean openPowerDevice()
    {
        return ApcUsb.isLibraryLoaded() ? openPowerDevice(theUsbUps) : ApcUsbNativeStandIn.openPowerDevice(theUsbUps);
    }

    public boolean closePowerDevice()
    {
        return ApcUsb.isLibraryLoaded() ? closePowerDevice(theUsbUps) : ApcUsbNativeStandIn.closePowerDevice(theUsbUps);
    }

    public boolean isPowerDeviceOpen()
    {
        return ApcUsb.isLibraryLoaded() ? isPowerDeviceOpen(theUsbUps) : ApcUsbNativeStandIn.isPowerDeviceOpen(theUsbUps);
    }

    public Object get(String aName, int aType)
    {
        return ApcUsb.isLibraryLoaded() ? get(theUsbUps, aName, aType) : ApcUsbNativeStandIn.get(theUsbUps, aName, aType);
    }

    public boolean set(String aName, String aValue, int aType)
    {
        return ApcUsb.isLibraryLoaded() ? set(theUsbUps, aName, aValue, aType) : ApcUsbNativeStandIn.set(theUsbUps, aName, aValue, aType);
    }

    public Object getRange(String aName, int aIndex)
    {
        return ApcUsb.isLibraryLoaded() ? getRange(theUsbUps, aName, aIndex) : ApcUsbNativeStandIn.getRange(theUsbUps, aName, aIndex);
    }

    private native long create(String aDevicePath, String aSerialNumber);

    private native void destroy(long aUsbUps);

    private native boolean openPowerDevice(long aUsbUps);

    private native boolean closePowerDevice(long aUsbUps);

    private native boolean isPowerDeviceOpen(long aUsbUps);

    private native Object get(long aUsbUps, String aKey, int aType);

    private native boolean set(long aUsbUps, String aKey, String aValue, int aType);

    private native Object getRange(long aUsbUps, String aKey, int aIndex);
}
