package com.meldevo.components.MicrolinkSlave.protocols.usb;

import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.protocols.usb.Interfaces.IDeviceDetector;
import com.meldevo.components.MicrolinkSlave.protocols.usb.Interfaces.IUSBDeviceTranslator;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Scans the enumerated USB UPS devices and returns an identity for the first one that has a serial
 * number. A device matching the requested ID is tried first.
 */
public class DeviceDetector implements IDeviceDetector
{
	/** Application Logger
	*/
	private static final Logger theLogger = LogManager.getLogger(DeviceDetector.class);

	/**
	*  deviceID string
	*/
	private String theDeviceID;
	
	/**
	 * USB Ups tranlator
	 */
	private IUSBDeviceTranslator theDeviceTranslator;
	



	/** Usb Usage for device model name
	*/
	private static final String kUsbUsage_Product = "0x84:0x04:0x84:0xFE";
	
	/**
	 * UPS Serial number	
	 */
	private String theUpsSerialNumber;

	/**
	 * UPS Model Name
	 */
	private String theUpsModelName;
	
	/**
	 * Constructor
	 * @param theDeviceTranslator
	 */
	public DeviceDetector(IUSBDeviceTranslator theDeviceTranslator)
	{
		this.theDeviceTranslator = theDeviceTranslator;
	}
	
	/**
	*  Detect
	*  @param parameters
	*  @param theDeviceID
	*  @return identity
	*/
	@Override
	public USBDeviceIdentity detect(ICommParameters parameters, String theDeviceID)
	{
		USBDeviceIdentity identity = null;

		// Cleared on every call so values left by an earlier detection cannot satisfy the null
		// check below.
		theUpsSerialNumber = null;
		theUpsModelName = null;
		this.theDeviceID = theDeviceID;

		// get device
		Vector devices = setupDeviceList();

		if(devices != null)
		{
			for (int index = 0; index < devices.size(); index++)
			{
				UsbUps ups = (UsbUps)devices.elementAt(index);

				if(ups != null)
				{

					if(theLogger.isDebugEnabled())
					{
						theLogger.debug("Calling getDeviceData() - for device with DevicePath = " + ups.getDevicePath());						
					}

					if(getDeviceData(ups))
					{
					
						if((theUpsSerialNumber == null) || (theUpsModelName == null))
						{
							theLogger.debug("Detected device has null serialnumber/modelname, NOT creating device identity");
						}
						else
						{
							if(theLogger.isDebugEnabled())
							{
								theLogger.debug("Creating new USBDeviceIdentity - Serial Number" + theUpsSerialNumber + " ModelName = " + theUpsModelName);
							}
						
							identity = new USBDeviceIdentity(parameters, theUpsSerialNumber, theUpsModelName);
						
							return identity;
						}
					}
				}
			}
		}

		// Null when the list is null, empty, or no device reports a serial number.
		return identity;
	}

	/**
	*  Read description data from USB UPS
	*  all the address info, Serial Number etc
	*/
	private boolean getDeviceData(UsbUps ups)
	{
		boolean result = true;

		theUpsSerialNumber = ups.getSerialNumber();

		if(theLogger.isDebugEnabled())
		{
			theLogger.debug("SerialNumber = " + theUpsSerialNumber);						
		}

		// Set before the null check, so after the scan the translator's address is the serial
		// number of the last device read. On success that is the returned device.
		theDeviceTranslator.setDeviceAddress(theUpsSerialNumber);

		if(theUpsSerialNumber == null)
		{
			result = false;
		}
		
		// Serial Number has been aquired so continue

		if(result)
		{
			// read model String.	
			theUpsModelName = (String)ups.get(kUsbUsage_Product,0);

			if(theLogger.isDebugEnabled())
			{
				theLogger.debug("UPS Modelname = " + theUpsModelName);						
			}

			// An empty model name still counts as detected. Only a missing serial number rejects a
			// device.
			if(theUpsModelName == null)
			{
				theUpsModelName = "";
			}
		}
		
		return result;
	}

	/**
	*  Provide a list of USB UPS devices, if theDeviceID is not null then ensure theDeviceID is first in list
	*  @return vector
	*/
	private Vector<UsbUps> setupDeviceList()
	{
		// Rebuilds the native device list so the scan sees the devices attached now, not a cached
		// list.
		theDeviceTranslator.reset();
		
		Vector devices = theDeviceTranslator.enumerateDevices();

		if(theDeviceID != null)
		{
			UsbUps ups = null;
			
			for (int index = 0; index < devices.size(); index++)
			{
				ups = (UsbUps)devices.elementAt(index);

				// The call is made on theDeviceID, so a device with a null serial number is
				// skipped rather than throwing. Only the first match moves to the front; the rest
				// keep enumeration order.
				if(theDeviceID.equals(ups.getSerialNumber()))
				{
					// move to front the list						
					
					devices.removeElementAt(index);
					
					devices.insertElementAt(ups, 0);
					
					return devices;
				}
			}
					
			return devices;
		}
		else
		{	
			return devices;
		}
	}
}
