package com.meldevo.components.MicrolinkSlave.protocols.usb;

import com.meldevo.components.MicrolinkSlave.Exceptions.CommunicationException;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolResourceLoader;
import com.meldevo.components.MicrolinkSlave.protocols.usb.Interfaces.IUSBDeviceTranslator;
import com.meldevo.lib.microlink.TimeoutException;
import com.meldevo.lib.microlink.interfaces.IMicroLinkTranslator;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Java USB Device Translator
 */
public class USBDeviceTranslator implements IUSBDeviceTranslator
{
	/** Application Logger
	*/
	private static final Logger theLogger = LogManager.getLogger(USBDeviceTranslator.class);	

	/** time between device resets
	*/
	private static final int kDeviceResetInterval = 10000;	// ms
	
	/** USB native interface translator
	*/
	private ApcUsb theApcUsb;

	/** Current UPS
	*/
	private UsbUps theUps;
	
	/** Vector of UsbUps
	*/
	private Vector<UsbUps> theUsbUpsDevices;

	/** TRUE if device is open, if false then device is closed
	 */
	private boolean theDeviceIsOpened = false;
		
	/** Held between lockDevice and unlockDevice to serialize device access
	*/
	private Mutex theLock;
	
	/** Identifies the UPS.
	 * The id is typically a serial number
	 */
	private String theDeviceID;
	
	private IProtocolResourceLoader theResourceLoader;
	private IMicroLinkTranslator theMicroLinkTranslator;
	
	/**
	 * Constructor
	 */
	public USBDeviceTranslator(IProtocolResourceLoader theResourceLoader, IMicroLinkTranslator theMicroLinkTranslator)
	{
		theLock = new Mutex();
		theDeviceID = null;
		this.theResourceLoader = theResourceLoader;
		this.theMicroLinkTranslator = theMicroLinkTranslator;
		// Called last because ApcUsb is built from the resource loader and microlink translator.
		// Constructing this object therefore already enumerates USB devices.
		reset();
	}

	/**
	*  Sets up the required informationo to uniquely identify the required UPS
	*  @param deviceAddress parameter used to uniquely identify the UPS device
	*  the meaning of this is specific to each interface type
	*/
	@Override
	public void setDeviceAddress(String deviceAddress)
	{
		theDeviceID = deviceAddress;		//  eg serial number
	}

	/**
	* Called between consecutive attempts to open a device
	* - implementations may recycle the device list and connection to a given device
	* - in between attempts
	*/
	@Override
	public void reset()
	{
		if(theApcUsb != null)
		{
			theApcUsb.resetPowerDeviceList();
			
			theApcUsb = null;		
		}
				
		theUsbUpsDevices = enumerateDevices();
		
		if (theLogger.isDebugEnabled())
		{
			theLogger.debug("There are(is) " + theUsbUpsDevices.size() + " usb ups devices connected");
		}
	}
	
	/**  returns vector of usb ups devices 	 
	*  @return vector of devices
	*/
	@Override
	public Vector<UsbUps> enumerateDevices()
	{
		// Enumeration runs once per ApcUsb instance. Later calls return that instance's list until
		// reset discards it.
		if (theApcUsb == null)
		{
			theApcUsb = new ApcUsb(theResourceLoader, theMicroLinkTranslator);			
				
			theApcUsb.enumPowerDevices();
		}

		return theApcUsb.getAllDevices();		
	}
	

	/**
	*  Opens the device specified when setting up the address
	*/
	@Override
	public void openDevice() throws DeviceOpenException
	{
		// Does nothing while already open, even if the address has changed since the open.
		if (!theDeviceIsOpened )
		{
			if (theDeviceID == null)
			{
				throw(new DeviceOpenException("Device ID reference is null"));
			}
			else
			{
       				// Any exception from the lookup, including runtime ones, is turned into a
       				// DeviceOpenException naming the ID.
       				try
				{
					theUps = theApcUsb.getPowerDevice(theDeviceID);
				}
				catch (Exception e)
				{
					if (theLogger.isDebugEnabled())
					{
						theLogger.debug("openDevice: " + theDeviceID + " not found\n " + e.toString());
					}
					
					throw(new DeviceOpenException(theDeviceID + " not found"));
				}
				
				if (theUps == null)
				{
					if (theLogger.isDebugEnabled())
					{
						theLogger.debug("openDevice: UPS reference is null");
					}
					
					throw(new DeviceOpenException("UPS reference is null"));
				}				
				else if (!theUps.openPowerDevice())
				{
					if (theLogger.isDebugEnabled())
					{
						theLogger.debug("openDevice: unable to open power device " + theDeviceID);
					}
					
					throw(new DeviceOpenException("unable to open power device"));
				}
			}
					
			if (theLogger.isInfoEnabled())
			{
				theLogger.info("power device is open");
			}
			
			// Reached only after openPowerDevice succeeds; every failure path above throws first.
			theDeviceIsOpened = true;
		}
	}

	/**
	*  Closes the device
	*/
	@Override
	public void closeDevice()
	{
		if (theDeviceIsOpened)
		{
			if (theLogger.isInfoEnabled())
			{
				theLogger.info("Closing power device");
			}
			
			theUps.closePowerDevice();
		}
		// Cleared even when already closed, so repeated closeDevice calls are harmless.
		theDeviceIsOpened = false;
	}

	/**
	*  Returns whether the device is open or closed
	*  @return boolean
	*/
	@Override
	public boolean isDeviceOpen()
	{
		return(theDeviceIsOpened);
	}

	/**
	 *  Waits for the device reset interval before the next attempt.
	 *  @return false if the wait was interrupted
	 */
	@Override
	public boolean pingDevice()
	{
		boolean completed = true;
		
		try
		{
			// Fixed 10000 ms wait. An interrupt ends it early and the method returns false.
			Thread.sleep(kDeviceResetInterval);
		}
		catch(InterruptedException e)
		{
			completed = false;
		}
		
		return completed;
	}

	/**
	 *  Locks and optionally opens the device
	 */
	@Override
	public void lockDevice() throws DeviceClosedException,InterruptException
	{
		theLock.lock();
		
		try
		{
			openDevice();
		}
		catch(DeviceOpenException e)
		{
			// The lock is released before rethrowing, so a failed open never leaves the device
			// locked. Callers must call unlockDevice only after lockDevice succeeded.
			theLock.unlock();
			
			throw(new DeviceClosedException(e.getMessage()));
		}
	}

	/**
	 *  Closes if open and unlocks the device
	 */
	@Override
	public void unlockDevice()
	{
		// Closed before unlocking, so the next lock holder always opens the device itself.
		closeDevice();
		theLock.unlock();
	}

	/**
	 *  Destroy the USB native translator 
	 */
	@Override
	protected void finalize()
	{			
		if (theApcUsb != null)
		{				
			theApcUsb.resetPowerDeviceList();
			
			theApcUsb = null;
		}		
	}

	public void writeMultiByteMessage(byte aRawData[]) throws CommunicationException
	{		
		// theUps is assigned only by openDevice, so the write and read methods expect the device
		// to be locked and open first.
		if (!theUps.writeMultiByteMessage(aRawData))
		{
			throw new CommunicationException();
		}
	}
	
	public void writeSingleByteCommand(byte command) throws CommunicationException
	{
		
		if (!theUps.writeSingleByteCommand(command))
		{
				throw new CommunicationException();
		}		
	}

	public byte[] readMicrolinkRow() throws IOException,TimeoutException
	{		
		ByteBuffer rawMessageBuffer = theUps.readMicrolinkRow();
		
		// A null buffer from the native layer is reported as an IOException instead of being
		// returned.
		if (rawMessageBuffer == null)
		{
			throw new IOException("native readMicrolinkRow returned null");
		}
		
		byte rawMessage[] = new byte[rawMessageBuffer.capacity()];
		
		rawMessageBuffer.get(rawMessage);

		return rawMessage;	
	}

	
}
