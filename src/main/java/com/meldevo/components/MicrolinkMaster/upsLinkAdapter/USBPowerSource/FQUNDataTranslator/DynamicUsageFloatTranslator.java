package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

/**
 * This is a FloatTranslator that reports the usage as unsupported when no
 * value can be read from the UPS.
 *
 */
public class DynamicUsageFloatTranslator extends FloatTranslator {
	
    /**
     * This is the constructor of the DynamicUsageFloatTranslator.
     * 
     * @param theUSBUsage This is the USB usage code
     * 
     */

	public DynamicUsageFloatTranslator(String theUSBUsage) {
		super(theUSBUsage);
	}
	
    /**
     * This function will get the data from the UPS, convert the data to make it
     * compliant with MicroLink Model and make it available to the caller.
     *
     * @param ups This is an open IUsbUps object
     * @return IMicroLinkDataType This is the MicroLinkDataType object
     * @throws UnsupportedUsageException if no value could be read
     *
     * @see IFQUIDDataTranslator#readData()
     *
     */
	public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException, UnsupportedUsageException {
        // FloatTranslator reports a failed read as null. Here that becomes an
        // UnsupportedUsageException naming the usage, so callers never receive null. They can tell
        // an unsupported usage apart from a read value.
        IMicroLinkDataType returnValue = super.readData(ups);
		if (returnValue == null) {
			throw new UnsupportedUsageException("Unsupported Command:"+theUSBUsage);
		}
		return returnValue;
	}

}
