/*
 * Java side of a native USB UPS library, loaded once per JVM through a resource loader or
 * System.loadLibrary. Public wrappers call the native enumerate, install and uninstall functions
 * only when the library is loaded, and return 0 otherwise. Found devices are kept as UsbUps
 * objects that can be looked up by serial number. The native code calls two static methods back:
 * logFromNative routes log text by level, and debug text may go into a 100-entry circular buffer
 * that dumps itself on a background thread when certain prefixes appear. rowReceivedFromNative
 * copies each received row into a char array and hands it to the shared MicroLink translator.
 */
package com.meldevo.components.MicrolinkSlave.protocols.usb;

import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolResourceLoader;
import com.meldevo.lib.microlink.MicroLinkTranslator;
import com.meldevo.lib.microlink.interfaces.IMicroLinkTranslator;
import com.meldevo.m11.components.USBPowerSource.IApcUsb;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApcUsb implements IApcUsb<UsbUps>
{
	
	private static final Logger logger = LogManager.getLogger(ApcUsb.class);
	private static final Logger native_logger = LogManager.getLogger("ApcUsbNative");
	
    public static final String	kApcUsbDllName		= "ApcUsb_ul";
    
    private Vector<UsbUps> theUpsDevices = new Vector<UsbUps>();
    
    private IProtocolResourceLoader theResourceLoader;
    
    /**
     * Static, so the library load runs once per JVM; all ApcUsb instances then share the result.
     */
    private static boolean theLibraryIsLoaded = false;

    
    /* Define Log Levels */
    final private static int LOG_ERROR   = 1;
    final private static int LOG_DEBUG   = 2;
    final private static int LOG_WARNING = 3;
    final private static int LOG_INFO    = 4;

    final private static int kMaxRowLength = 64;
    
    /**
     * Static and replaced by each constructor call, so the most recently built ApcUsb decides
     * where rowReceivedFromNative sends rows.
     */
    private static IMicroLinkTranslator theMicroLinkTranslator;
    
    
    /* enable/disable circular log buffer */
    private static boolean theUseCircularBuffer = true;
    /**
     * Ring of the last 100 buffered debug lines; theCircularLogBufferIndex points at the next slot
     * to write, which is also the oldest entry once the ring has wrapped.
     */
    private static String [] theCircularLogBuffer = new String[100];
    private static AtomicInteger theCircularLogBufferIndex = new AtomicInteger(0);
    private static Date theCircularLogBufferTimeStamp = new Date();
    private static SimpleDateFormat theCircularLogBufferDateFormatter =
    		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
    private static AtomicBoolean theIsTheCircularLogBufferBeingDumped = new AtomicBoolean(false);
    
    private static String thePreviousThreadID = "";
    
    final private static String kDumpCircularBufferTrigger = "writeSingleByteCommand(0xfd";
    
	
	private static void loadLibrary(IProtocolResourceLoader theResourceLoader)
	{
		// After a failed load the flag stays false, so the next constructor tries again; the
		// native wrappers meanwhile return 0.
		if (!theLibraryIsLoaded)
		{
			try
			{
				if (theResourceLoader != null)
					theResourceLoader.loadProtocolLibrary( kApcUsbDllName );
				else
					System.loadLibrary(kApcUsbDllName);
				
				theLibraryIsLoaded = true;
			}
			catch (UnsatisfiedLinkError e)
			{	
				theLibraryIsLoaded = false;
				logger.error("Problem loading library, java.library.path = " + System.getProperty("java.library.path"));
				logger.error("ApcUsb:", e);
			}
			catch (SecurityException e)
			{	
				theLibraryIsLoaded = false;
				logger.error("ApcUsb:", e);
			}
		}
	}
	
	
	
    public ApcUsb()
    {
    	// With no resource loader the library is loaded through System.loadLibrary, and with no
    	// translator received rows are only logged.
    	this(null, null);
    }

    public ApcUsb(
    	IProtocolResourceLoader theProtocolResourceLoader, 
    	IMicroLinkTranslator theMicroLinkTranslator)
    {
    	theResourceLoader = theProtocolResourceLoader;
    	
    	this.theMicroLinkTranslator = theMicroLinkTranslator;
    	
    	loadLibrary(theResourceLoader);
    }

    
    /* ******************************************** */
    /* C Interface to Native Functions              */
    /* ******************************************** */
    

    public int enumPowerDevices()
    {
	int result = 0;

	if (theLibraryIsLoaded)
	    result = enumPowerDevicesNative();

	return result;
    }

    public int install(String theInf)
    {
	int result = 0;
	
	// Catches Error as well as Exception, so a native linkage failure during install is logged at
	// debug and reported as a count of 0.
	try {
		if (theLibraryIsLoaded)
			result = installNative(theInf);
		logger.debug("installNative count=" + result);
	} catch (Error e) {
		logger.debug("installNative Error=" + e);
	} catch (Exception e) {
		logger.debug("installNative Exception=" + e);
	}

	return result;
    }
    

    public int uninstall(String theInf)
    {
	int result = 0;
	
	if (theLibraryIsLoaded)
	    result = uninstallNative(theInf);
	
	return result;
    }

    
    private native int enumPowerDevicesNative();
    
    private native int installNative(String theInf);
    
    private native int uninstallNative(String theInf);
    
    
    
    
    public void addPowerDevice(String theSerialNumber, String theDevicePath)
    {
	// Each device gets the instance's resource loader and is appended; serial numbers are not
	// checked for duplicates, and getPowerDevice returns the first match.
	UsbUps theUpsDevice = new UsbUps(theDevicePath, theSerialNumber, theResourceLoader);
	
	theUpsDevices.add(theUpsDevice);
    }

    public void resetPowerDeviceList()
    {
	if (theUpsDevices != null)
	{
	    // Destroys every existing device before swapping in an empty list, so callers holding the
	    // old vector still see destroyed devices.
	    for (int i = 0; i < theUpsDevices.size(); i++)
	    {
		UsbUps theUpsDevice = theUpsDevices.elementAt(i);
		theUpsDevice.destroy();
	    }

	}

	theUpsDevices = new Vector<UsbUps>();
    }

    public UsbUps getPowerDevice(String theSerialNumber) throws DeviceDoesNotExistException
    {
	UsbUps theUpsDevice;
	
	// A null serial number is rejected up front instead of being treated as not found.
	if (theSerialNumber == null) {
		throw new DeviceDoesNotExistException("NULL Serial Number");
	}
	/* search the List */
	for (int i = 0; i < theUpsDevices.size(); i++)
	{
	    theUpsDevice = theUpsDevices.elementAt(i);

	    if ( theSerialNumber.equals(theUpsDevice.getSerialNumber()) )
		return theUpsDevice;
	}

	throw new DeviceDoesNotExistException("Device " + theSerialNumber + " cannot be found");
    }

    public Vector<UsbUps> getAllDevices()
    {
	// Returns the live list, not a copy, so a later resetPowerDeviceList leaves the caller with
	// the old list.
	return theUpsDevices;
    }

    
    @Override
    protected void finalize()
    {
	// Frees the devices if the instance is garbage-collected without an explicit reset.
	resetPowerDeviceList();
    }
    
    
    public static void logFromNative(String aLogString, int aLevel)
    {
		// A null string is noted at debug level and dropped, rather than causing a failure inside
		// the native callback.
		if (aLogString == null)
		{
		    native_logger.debug("logFromNative() - aLogString is null");
		    return;
		}

		String theLogString = new String(aLogString);

		String theThreadID = null;
		
		/* check the log level */
		switch (aLevel)
		{
			case LOG_ERROR:
				native_logger.error(theLogString);
			break;
	
			case LOG_DEBUG:
				// When debug is enabled and buffering is on, native debug text is only buffered
				// and shows up only when a trigger dumps the ring; otherwise it is logged
				// directly.
				if ( native_logger.isDebugEnabled() && theUseCircularBuffer )
					addlogStatementToCircularBuffer(theLogString);
				else
					native_logger.debug(theLogString);
			break;
	
			case LOG_WARNING:
				native_logger.warn(theLogString);
			break;
	
			case LOG_INFO:
				native_logger.info(theLogString);
			break;
	
			default:
				native_logger.debug(theLogString);
		}
    }

    
    public static void rowReceivedFromNative(ByteBuffer theBuffer, byte theLength)
    {
		
		// On a Linux install rows from this path are ignored entirely and nothing is forwarded.
		if ( theMicroLinkTranslator != null && theMicroLinkTranslator.getIsLinuxInstall() )
			return;
		
        char theRow [] = new char[kMaxRowLength];
		byte theRowLength = 0;
		
		String theThreadID = Thread.currentThread().getName();
		
		// Logs the native thread's name only when it differs from the last caller, so a change of
		// delivering thread shows up once.
		if  (!theThreadID.equals(thePreviousThreadID))
		{
			thePreviousThreadID = theThreadID;
			logger.info( String.format("native thread sending Rows: %s", thePreviousThreadID) );
		}
		
		StringBuilder theLogBuilder = new StringBuilder("rowReceivedFromNative: ");
		
		if ( theBuffer == null )
		{
			theLogBuilder.append(" NULL"); 
		}
		else
		if (theLength == 0)
		{
			theLogBuilder.append(" Buffer length = 0");
		}
		else
		{
		    if ( logger.isTraceEnabled() )
			logger.trace( String.format("rowReceivedFromNative: 0x%x, 0x%x, 0x%x, 0x%x - length %d", 
					theBuffer.get(1),
		                    theBuffer.get(2),
		                    theBuffer.get(3),
		                    theBuffer.get(4),
		                    theLength) );
		    
		    theRowLength = theLength;
		    
		    /* clear the row */
		    for (int i=0; i<kMaxRowLength; i++) theRow[i] = (char)0;
		    
			// Reached only for a negative length, since zero is handled above; the row stays all
			// zeros and is forwarded as a time-out.
			if ( theLength < 1 )
			{
			    theLogBuilder.append(" Empty -> IP Time-Out occurred");
			}	
			else
			{
			    /* based on the length build up the row */
			    for (int i = 0; i < theLength-1; i++) {
				// Masking with 0xFF maps signed bytes to 0 to 255, so byte -1 becomes char 255
				// rather than a negative value.
				theRow[i] = (char) ( theBuffer.get(i+1) & 0xFF );
			    }
				
			    if ( logger.isDebugEnabled())
			    	theLogBuilder.append(MicroLinkTranslator.getPrintableRow(theRow));
			}
			
			if (logger.isTraceEnabled() )
			    logger.trace(theLogBuilder);
		}
		
		if (theMicroLinkTranslator != null)
		{
			// The array goes to the translator on every path, including null and empty buffers,
			// where it is sent with length 0.
			theMicroLinkTranslator.createRowRecvSignal(theRow, theRowLength);	
			theRowLength = 0;
			theRow = null;	
		}
		else
		{
			logger.info("Row received, uL xlator == null");
		}
    }

    
	private static void dumpCircularLogBuffer()
	{
		// Dumps on a separate thread so that the native logging call that hit the trigger is not
		// held up while 100 lines are written.
		Thread theDumpThread = new Thread()
		{
			@Override
			public void run()
			{
				if ( !theIsTheCircularLogBufferBeingDumped.get() )
				{
					theIsTheCircularLogBufferBeingDumped.set(true);
					
					native_logger.debug("Circular Log TRIGGER, index = " + theCircularLogBufferIndex);
					
					// Starts at the write index, so entries come out oldest first and wrap past
					// slot 99 back to 0.
					int index = theCircularLogBufferIndex.get();
					
					for (int i=0; i < theCircularLogBuffer.length; i++)
					{
						if (index >= theCircularLogBuffer.length)
							index = 0;
						
						String theEntry = theCircularLogBuffer[index];
						
						if ( theEntry != null && !theEntry.isEmpty() )
						{
							native_logger.debug(index + ": " + theEntry);	
							
							// Each printed slot is cleared, so a later dump shows only lines added
							// since this one.
							theCircularLogBuffer[index] = "";
						}
						
						index++;
					}
					
					native_logger.debug("END of Circular Log dump");
					
					// Until this flag clears, addlogStatementToCircularBuffer drops new
					// statements, so the ring is not rewritten while it is being printed.
					theIsTheCircularLogBufferBeingDumped.set(false);
				}
			}
		};
		
		theDumpThread.setName("dumpCircularLogBuffer Thread");
		theDumpThread.start();
	}

	
	/**
	 * Synchronized so that concurrent native callbacks do not interleave the write and the index
	 * update, which would skip or overwrite slots.
	 */
	private static synchronized void addlogStatementToCircularBuffer(String theLogStatement)
	{
		if ( theIsTheCircularLogBufferBeingDumped.get() )
			return;
		
		try
		{
			/* prepend the date & time to the log statement */
			theCircularLogBufferTimeStamp.setTime( System.currentTimeMillis() );
		
			theCircularLogBuffer[ theCircularLogBufferIndex.get() ] = String.format("%s - %s", 
					theCircularLogBufferDateFormatter.format(theCircularLogBufferTimeStamp),
					theLogStatement);
			
			/* update the index */
			theCircularLogBufferIndex.incrementAndGet();
			
			// Wraps the index from 100 back to 0 so the oldest entry is overwritten next.
			if ( theCircularLogBufferIndex.get() == theCircularLogBuffer.length )
				theCircularLogBufferIndex.set(0);
			
			/* certain log statements trigger a dump of the buffer */
			if (    theLogStatement.startsWith(kDumpCircularBufferTrigger)
			     || 
					 theLogStatement.startsWith("Sending TO")
					 ||
					 theLogStatement.startsWith("(7a")
					 ||
					 theLogStatement.startsWith("(7d")
					 ||
					 theLogStatement.startsWith("(9a")
					 ||
					 theLogStatement.startsWith("(15")
					 ||
					 theLogStatement.startsWith("(11a")
					 ||
					 theLogStatement.startsWith("(11e")
					 ||
					 theLogStatement.startsWith("(11f")
					 ||
					 theLogStatement.startsWith("(11g")
					 ||
					 theLogStatement.startsWith("(11h")
				)
			{
				dumpCircularLogBuffer();
			}
		}
		catch(Exception ex)
		{
			// Failures are only logged at debug, so a formatting problem never escapes into the
			// native caller.
			native_logger.debug("addlogStatementToCircularBuffer, exception: " + ex);
		}
	}
	
    
    /**
     * Manual check: enumerates devices, opens the first one, prints its path and serial number and
     * the reply to one get command, then closes it.
     */
    public static void main(String[] args) {
    	
    	System.out.println("start");
    	
    	String theCommand = "0x84:0x04:0x84:0xFE";
    	
    	ApcUsb theApcUsb = new ApcUsb(null, null);

    	theApcUsb.resetPowerDeviceList();
    	// Calls the native function directly, bypassing the loaded-library check done in
    	// enumPowerDevices.
    	theApcUsb.enumPowerDevicesNative();
    	
		Vector<UsbUps> theUsbs = theApcUsb.getAllDevices();
		
		logFromNative("Detected: " + theUsbs.size() + " devices", 2);
		if (theUsbs.isEmpty()) { System.out.println("no USB UPS found"); return; }
		
		UsbUps theUups = (UsbUps)theUsbs.get(0);
		
		theUups.openPowerDevice();
		
		System.out.println("getDevicePath() -> "  + theUups.getDevicePath());
		System.out.println("ups.getSerialNumber() -> "          + theUups.getSerialNumber());
		System.out.println("ups.get(" + theCommand + ", 0) -> " + theUups.get(theCommand, 0));
		
		theUups.closePowerDevice();
		
    }

}
