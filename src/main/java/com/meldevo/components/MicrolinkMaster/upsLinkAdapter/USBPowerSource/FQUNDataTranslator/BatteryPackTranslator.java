/*
 * Wraps the FloatTranslator read and write paths with a one-shot cache of the last successfully
 * written integer. After a successful writeData, the next readData builds its result from that
 * value instead of asking the UPS and then clears the cache, so the read after that goes back to
 * the device.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBinaryPointInteger;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BatteryPackTranslator extends FloatTranslator implements IFQUIDDataTranslator {

    private static final Logger theLogger = LogManager.getLogger(BatteryPackTranslator.class);
    
    private Integer cache = null; // last successfully written value, returned once by the next read

    /**
     * This is the constructor of the BatteryPackTranslator.
     * 
     * @param theUSBUsage This is the USB usage code
     * 
     */
    public BatteryPackTranslator(String theUSBUsage) {
        super(theUSBUsage);
    }

    @Override
    public boolean writeData(IUsbUps ups, char[] charData) {
    	
    	theLogger.debug("writeData");
    	// The value is cached only when the superclass reports success, so a failed write leaves
    	// any earlier cached value in place.
    	boolean success = super.writeData(ups, charData);
    	if (success) {
    		cache = Utils.convertCharArrayToInteger(charData);
    	}
    	theLogger.debug("writeData DONE:"+cache);
    	return success;
    }
    
    public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException, UnsupportedUsageException {

    	theLogger.trace("readData");
    	MicroLinkBinaryPointInteger  fValue = null;
    	// With no cache, the superclass result is cast to MicroLinkBinaryPointInteger, so it must
    	// be that type or null.
    	if (cache==null) {
    		fValue = (MicroLinkBinaryPointInteger) super.readData(ups);
    	} else {
    		// read the cache
    		theLogger.debug("Using cache value");
    		
    		try {
	    		// Uses the inherited size, signedness and binary point settings, so the cached
	    		// value is encoded the same way as a device read.
	    		fValue = new MicroLinkBinaryPointInteger(theSize, theSigned);
	            fValue.setBinaryPointInformation(theBPlocation, theDDPlocation);
	            fValue.setBPIFromDecimalString(cache.toString());
	        } catch (Exception e) {
	            theLogger.warn("Error using cached value:"+e.getLocalizedMessage());
	        }
			// Cleared even when building the value failed, so an error affects only this one read.
			cache = null;
    	}
    	if (fValue!=null) {
    		theLogger.trace("readData DONE:"+fValue.getBPIValueAsString());
    	}
    	return fValue;
    }

}
