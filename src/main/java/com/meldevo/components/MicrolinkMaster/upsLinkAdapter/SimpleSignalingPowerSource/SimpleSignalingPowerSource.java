package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SimpleSignalingPowerSource;

import com.meldevo.components.MicrolinkMaster.IDeviceListener;
import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceLockException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IAdapterPowerSource;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.component.ComponentID;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Power source for a simple-signaling UPS; the detector finds the UPS, and queries and writes go
 * through the communicator.
 */
public class SimpleSignalingPowerSource implements IAdapterPowerSource
{
	final private static Logger theLogger = LogManager.getLogger(SimpleSignalingPowerSource.class);
	
	private static final String kSimpleSignaling = "SimpleSignaling";
	private static final String kComponentName = "SimpleSignalingPowerSource";
	public static final ComponentID kComponentID = new ComponentID(kComponentName);
	
	/** This communicator is used to communicate with the UPS. **/
	private SimpleSignalingUPSCommunicator 	theUPSCommunicator;
	
	/** This detector is used to detect UPSs. **/
	private SimpleSignalingUPSDetector 		theUPSDetector;
	
	/** This is the master of this object */
	private IDeviceListener		 			theMaster 						= null;
	
	/** this flag indicates if this component is currently communicating with UPSs. */
	private boolean 						theIsCommunicatingFlag;

	/** This flag indicates if the stopCommunicating() method has been called. **/
	private boolean 						theStoppedFlag;

	/** This flag represents the suspend state of the component. */
	private boolean 						theSuspendFlag;

	/**
	 *  Constructor
	 */
	public SimpleSignalingPowerSource() 
	{
		theLogger.entry();
	
		theLogger.debug("Creating SimpleSignalingUPSCommunicator and SimpleSignalingUPSDetector.");
		theUPSCommunicator 		= new SimpleSignalingUPSCommunicator();
		theUPSDetector 			= new SimpleSignalingUPSDetector(theUPSCommunicator);
		
		theLogger.debug("Adding SimpleSignalingUPSCommunicator to the DataModelRegistry (so it can be used by NewShutdownHandler).");
		DataModelRegistry.addDataModel(IUPSCommunicator.class, theUPSCommunicator);
		
		theLogger.exit();
	}
	
	/**
	 * This method returns the series name of this adapter.
	 *
	 */
	public String getSeries()
	{
		theLogger.entry();
		theLogger.debug("Series File: " + kSimpleSignaling);
		// Always the same constant, whatever UPS is detected.
		return theLogger.exit(kSimpleSignaling);
	}
	
	/**
	 * This request from the master initiates the starting of the device detection
	 * thread.  The device detection thread is started and once the device is 
	 * detected, the master is notified via the deviceDetected() method call.
	 * 
	 * @param theMaster the master that must be informed via deviceDetected() method
	 *      when a device is plugged in successfully.
	 */
	public void startCommunicating(IDeviceListener theMaster)
	{
		theLogger.entry(new Object[] { theMaster });
		
		this.theMaster = theMaster;
		// Reset so that a later stopCommunicating() runs its shutdown again.
		theStoppedFlag = false;
		
		theLogger.debug("Starting device detection");
		
		// stopCommunicating() drops both objects, so a restart builds and registers a new
		// communicator here. The detector must be created after it, because the detector is built
		// around the communicator.
		if (theUPSCommunicator == null)
		{
			theLogger.debug("SimpleSignalingUPSCommunicator is null. Creating new SimpleSignalingUPSCommunicator.");
			theUPSCommunicator = new SimpleSignalingUPSCommunicator();
			
			theLogger.debug("Adding SimpleSignalingUPSCommunicator to the DataModelRegistry (so it can be used by NewShutdownHandler).");
			DataModelRegistry.addDataModel(IUPSCommunicator.class, theUPSCommunicator);
		}
		
		if (theUPSDetector == null)
		{
			theLogger.debug("SimpleSignalingUPSDetector is null. Creating new SimpleSignalingUPSDetector.");
			theUPSDetector = new SimpleSignalingUPSDetector(theUPSCommunicator);
		}
		
		if (theUPSDetector != null)
		{
			theLogger.debug("Starting the SimpleSignalingUPSDetector.");
			theUPSDetector.start(this);
		}
		
		theLogger.exit();
	}
	
	/**
	 * This request from the master instructs adapter to stop working.
	 */
	public void stopCommunicating()
	{
		theLogger.entry();
		
		// Only the first stop after a start does anything; startCommunicating() clears the flag.
		if (!theStoppedFlag)
		{
			theStoppedFlag = true;
			theLogger.info("Monitoring stopped");
		
			theLogger.debug("Stopping device detection");
			if (theUPSDetector != null)
			{
				theUPSDetector.stop();
				theUPSDetector = null;
			}
			theLogger.debug("Closing Device");
			if (theUPSCommunicator != null)
			{
				// The device is closed before the reference is dropped, because the new
				// communicator made by startCommunicating() is a different object.
				theUPSCommunicator.forceDeviceClosed();
				theUPSCommunicator = null;
			}
		}
		theLogger.exit();
	}
	
	/**
	 * This method is called by the UPS Detector, when the UPS Detector detects an UPS.
	 */
	public void deviceDetected()
	{
		theLogger.entry();
		theLogger.info("Device detected.");
		
		// Set here and cleared again in deviceNotResponding().
		theIsCommunicatingFlag = true;
		
		if (theMaster != null)
		{
			theMaster.deviceDetected();
		}
		
		theLogger.exit();
	}

	/**
	 * This method is called when the device is not responding; it restarts device detection.
	 */
	public void deviceNotResponding()
	{
		theLogger.entry();
		theLogger.warn("Device not responding.");
		
		if (theIsCommunicatingFlag == true)
		{
			theIsCommunicatingFlag = false;
		}
		
		if (theUPSDetector != null)
		{
			// Detection restarts on the same detector; after stopCommunicating() there is none,
			// and only the error below is logged.
			theUPSDetector.start(this);
		}
		else
		{
			theLogger.error("No Device Detector!");
		}
		
		theLogger.exit();
	}
	
	/**
	 * Queries the device through the UPS communicator.
	 */
	public IMicroLinkDataType queryDevice(String theNamespacePath) 
			throws DeviceClosedException, DeviceLockException, InvalidValueException, InvalidObjectIdException, CommunicationException
	{
		theLogger.entry(new Object[] { theNamespacePath });
		// theUPSCommunicator is non-null only from construction or startCommunicating() until
		// stopCommunicating().
		return theLogger.exit(theUPSCommunicator.queryDevice(theNamespacePath));
	}
	
	/**
	 * Writes data to the device through the UPS communicator.
	 */
	public void writeToDevice(String theNamespacePath, char[] theMicroLinkData) 
			throws DeviceLockException, DeviceClosedException, InvalidValueException, InvalidObjectIdException, CommunicationException
	{
		theLogger.entry(new Object[] { theNamespacePath, theMicroLinkData });
		theUPSCommunicator.writeToDevice(theNamespacePath, theMicroLinkData);
		theLogger.exit();
	}

	public Integer[] queryRange(String theNamespacePath)
	{
		theLogger.entry(new Object[]{ theNamespacePath });
		
		// This is required by the IAdapterPowerSource interface
		// Simple Signal does not support this call
		theLogger.debug("Simple Signaling does not support queryRange(), returning: null");
		// The cast gives null a type so that exit returns Integer[].
		return theLogger.exit((Integer[]) null);
	}
	
	@Override
	public ArrayList<String> getTranslatorsOverridingSeriesFile()
    {
	    // No translators overriding the series file in Simple-Signaling
        return new ArrayList<String>();
    }


}
