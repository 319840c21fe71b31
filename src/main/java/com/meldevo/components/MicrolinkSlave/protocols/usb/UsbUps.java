package com.meldevo.components.MicrolinkSlave.protocols.usb;

import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolResourceLoader;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** UsbUps represents a USB device.  An object of this class is transparently created/destroyed by the ApcUsb object.  This class acts as a shim over the C++ object that it represents.
*/
public class UsbUps implements IUsbUps
{   
	private static final Logger theLogger = LogManager.getLogger(UsbUps.class);	

	private String theSerialNumber = null;
   
	private String theDevicePath = null;
   
   	/**
   	 * Stays 0 when the library failed to load; destroy() sets it back to 0.
   	 */
   	private long theNativeObjPtr = 0l;	// pointer to C++ object
	
	private IProtocolResourceLoader theResourceLoader;
	

  	/**
  	 * Static, so the library loads once per JVM. A failed load leaves this false, so the next
  	 * UsbUps tries again.
  	 */
  	private static boolean theLibraryIsLoaded = false;

  	public static final int kValTypeStr = 0;
  	public static final int kValTypeInt = 1;
  	public static final int kValTypeBool = 2;
  	public static final int kValTypeMask = 3;

  	public static final int kMinRangeVal = 0;
  	public static final int kMaxRangeVal = 1;

	
   /** Private method that loads the native USB library.  This method should be invoked once the first time that a UsbUps object is created.
   */
   private static void loadLibrary(IProtocolResourceLoader theResourceLoader)
   {
		if(theLibraryIsLoaded == false)
		{
	      	// try/catch needed because if library fails to load, we need to log a message
      		try
      		{
				// A resource loader loads the library when one is given; otherwise
				// System.loadLibrary searches java.library.path.
				if(theResourceLoader != null)
				{
					theResourceLoader.loadProtocolLibrary("ApcUsb_ul");
				}
				else
				{
					System.loadLibrary("ApcUsb_ul");				
				}
         		
				theLibraryIsLoaded = true;
			}

			catch(UnsatisfiedLinkError e) 
			{
      			theLibraryIsLoaded = false;
         		// java.library.path is logged because the System.loadLibrary fallback searches it.
         		theLogger.error("Problem loading library, java.library.path = " + System.getProperty("java.library.path"));
         		theLogger.error("UsbUps:",e);  
  			}   
			catch (SecurityException e)
			{
  				theLibraryIsLoaded = false;
				theLogger.error("UsbUps:",e);  
			}
      	}
	}
		
   /** Creates (via native-language methods) a C++ USB_UPS object, and stores a pointer to that C++ object.
   */
   public UsbUps(String theDevicePath, String theSerialNumber, IProtocolResourceLoader theResourceLoader)
   {
      this.theDevicePath = theDevicePath;
		this.theSerialNumber = theSerialNumber;
		this.theResourceLoader = theResourceLoader;
		
      loadLibrary(this.theResourceLoader);
      
      // Without the library no native object is made, and every wrapper below returns its default.
      if (theLibraryIsLoaded)
      {
         this.theNativeObjPtr = create(this.theDevicePath, this.theSerialNumber);
      }
   }
	
   /** Returns the device path of this UPS.
	*/
	public String getDevicePath()
   {
		return theDevicePath;
	} 

   /** Returns the serial number of this UPS.
	*/
	public String getSerialNumber()
   {
		return theSerialNumber;
	} 

   /** Destroys (via native-language methods) the C++ USB_UPS object represented by this object.
    * <p>
    * This method <b>MUST ALWAYS</b> be called prior to this object becoming eligible for GC!!
	*/
	public void destroy()
   {
      if (theLibraryIsLoaded)
      {
         destroy(theNativeObjPtr);
         // Zero marks the native object as released.
         theNativeObjPtr = 0l;
      }
	}
	
  	/**
  	* Opens the UPS device corresponding to this creator or modifier.
   * @return true if the device was successfully opened, false if an error occurred
  	*/
  	public boolean openPowerDevice()
  	{
  	   boolean rc = false;
      
      // A false here looks the same as a native failure; the caller cannot tell the two apart.
      if (theLibraryIsLoaded)
     	{
         rc = openPowerDevice(theNativeObjPtr);
      }
      
     return(rc);
  	} 

  	/**
  	* Closes the UPS device corresponding to this creator or modifier.
   * @return true if the device was successfully closed, false if an error occurred
  	*/
  	public boolean closePowerDevice()
  	{
  	   boolean rc = false;
      
      if (theLibraryIsLoaded)
      {  	   
         rc = closePowerDevice(theNativeObjPtr);
      }
            
     return(rc);
  	}   

  	/**
  	* Returns true if the connection to this UPS device is open, false if it is closed.
   * @return boolean  Returns true if the connection to this UPS device is open.
  	*/
  	public boolean isPowerDeviceOpen()
  	{
  	   boolean rc = false;
      
      if (theLibraryIsLoaded)
      {
         rc = isPowerDeviceOpen(theNativeObjPtr);
      }
      
     return(rc);
  	} 

  	/**
   * Returns the vaue of an item from the UPS device.
   * @param aName the name of the item
   * @param instNum int instance number
   * @return Object accesses the value of a named item from the UPS device. 
  	*/
  	public Object get(String aName, int instNum)
  	{
  	   // Returns null when the library is not loaded; readMicrolinkRow and getRange do the same.
  	   Object retVal=null;
      
      if (theLibraryIsLoaded)
      {
         retVal = get(theNativeObjPtr, aName, instNum);
      }
      
     return(retVal);
  	} 

   /** Reads a downstream message from the UPS.
    * @return ByteBuffer - a direct ByteBuffer containing the contents of the message.
    * The message size is the capacity of the ByteBuffer.
    * <p>
    * IMPORTANT:  Due to the use a direct ByteBuffer here, the contents of the ByteBuffer MUST be copied before this method is invoked again!
  	*/
  	public ByteBuffer readMicrolinkRow()
  	{
        ByteBuffer retVal=null;
      
      if (theLibraryIsLoaded)
      {
         retVal = readMicrolinkRow(theNativeObjPtr);
      }
      
     return(retVal);
  	} 

  	/**
 	* Writes <i>aByte</i> out to the UPS device.
  	*/
  	public boolean writeSingleByteCommand(byte aByte)
  	{
  	   boolean rc = false;
      
      if (theLibraryIsLoaded)
     	{
         // The flag is true only for command bytes 0xFE and 0xFD. The & 0xFF makes the test
         // unsigned, since (byte) 0xFE is -2.
         rc = writeSingleByteCommand(theNativeObjPtr, aByte, ((char)(aByte&0xFF) == 0xFE || (char)(aByte&0xFF) == 0xFD));
      }
      
     return(rc);
  	}   

  	/**
  	* Writes the bytes in <i>aRawData</i> to the UPS device.  It is expected that the caller of this method has done all necessary to assure that the bytes to-be-written are
  	* properly formatted MicroLink messages.
  	*/
  	public boolean writeMultiByteMessage(byte aRawData[])
  	{
  	   boolean rc = false;
      
      if (theLibraryIsLoaded)
     	{
        	rc = writeMultiByteMessage(theNativeObjPtr, aRawData);
      }
      
     return(rc);
  	} 

  	/**
  	* Sets the value of an item on the UPS device.
  	* @param aName name of the item to modify
  	* @param aValue value to which item is to be set
  	* @param instNum item instance number
  	* @return boolean returns true if successful, false otherwise.
  	*/
  	public boolean set(String aName, String aValue, int instNum)
  	{
  	   boolean rc=false;
      
      if (theLibraryIsLoaded)
      {
   	   rc = set(theNativeObjPtr, aName, aValue, instNum);
      }

			
     return(rc);
  	} 

  	/**
   * Returns the range of an item from the UPS device.
   * @param aName the name of the item
   * @param instNum int instance number
   * @return  Object whose val is an array of the range values. 
  	*/
  	public Object getRange(String aName, int instNum)
  	{
         
  	   Object aValArr=null;
      
      if (theLibraryIsLoaded)
      {
         aValArr = getRange(theNativeObjPtr, aName, instNum);
      }
      
     return(aValArr);
  	} 
   
	/**
	 * This is a backstop only: a finalizer may run late or never, so destroy() must still be
	 * called explicitly.
	 */
	@Override
	protected void finalize()
	{
		destroy();
	}



   /** Private method to create (via native-language methods) a C++ USB_UPS object.
   * @return a long that represents the C++ $USB_UPS object
   */
	private native long create(String aDevicePath, String aSerialNumber);
   
   /** Private method to destroy (via native-language methods) the C/C++ USB_UPS object.
   */
	private native void destroy(long aUsbUps);

  	// native counterparts of the public methods above
	private native boolean openPowerDevice(long aUsbUps);
	private native boolean closePowerDevice(long aUsbUps);
	private native boolean isPowerDeviceOpen(long aUsbUps);
  	/**
  	 * The public wrappers pass instNum as this last int argument.
  	 */
  	private native Object get(long aUsbUps, String aKey, int aType);
  	private native boolean set(long aUsbUps, String aKey, String aValue, int aType);
  	private native Object getRange(long aUsbUps, String aKey, int aType);
  	private native boolean writeMultiByteMessage(long aUsbUps, byte aRawData[]);
  	private native boolean writeSingleByteCommand(long aUsbUps, byte aByte, boolean useTwoBytes);
  	private native ByteBuffer readMicrolinkRow(long aUsbUps);
}
