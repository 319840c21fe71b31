/*
 * Holds an enumeration value as a raw char buffer or a plain object and reads it as a whole number
 * using the descriptor's signed flag. Writing runs the base write step and rejects a null value.
 * It also rejects a value outside the descriptor's enum range, start and end included, then
 * encodes the value at the descriptor's size with the same signed flag and sends it.
 */
package com.meldevo.components.MicrolinkSlave.Device.UsageObjects;

import static com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_OUT_OFF_RANGE;

import com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException;
import com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.lib.microlink.SlaveEngine;
import com.meldevo.lib.microlink.Usage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * MicroLink enumeration usage data implementation
 * 
 *
 */
public class MicroLinkEnumerationUsageData extends MicroLinkUsageData {

	private static final Logger theLogger = LogManager.getLogger(MicroLinkEnumerationUsageData.class);
	
	private IEnumerationDescriptor theEnumerationDescriptor;
	
	public MicroLinkEnumerationUsageData(char[] dataBuffer, IEnumerationDescriptor theEnumerationDescriptor) {
		super(dataBuffer);
		this.theEnumerationDescriptor = theEnumerationDescriptor;
	}

	public MicroLinkEnumerationUsageData(Object dataObject, IEnumerationDescriptor theEnumerationDescriptor) {
		super(dataObject);
		this.theEnumerationDescriptor = theEnumerationDescriptor;
	}

	@Override
	public Integer toInteger() {
		Long result = toLong();
		// intValue keeps only the low 32 bits of the long.
		return (null == result) ? null : result.intValue();
	}
	
	@Override
	public Long toLong() {
		Long result = null;
		char[] rawDataArray = getTheRawBlobData();
		Object object = getTheDataObject();
		
		try {
			if (null != rawDataArray ) {
				// A binary point location of 0 means the raw value is decoded with no fraction
				// bits; a failed decode leaves the result null.
				result = convertToLong(rawDataArray, theEnumerationDescriptor.getSignedFlag(), 0);
			} else if (null != object) {
				result = convertToLong(object);
			}
		} catch (InvalidValueException e) {
			if (theLogger.isDebugEnabled()) {
				theLogger.debug(e);
			}
		}
		
		return result;
	}

	@Override
	public String toString() {
		Long result = toLong();
		// Gives the plain decimal number, or null when conversion fails or no data is held.
		return (null == result) ? null : result.toString();
	}

	@Override
	public void writeMicroLinkData(Usage destUsage, SlaveEngine theSlaveEngine) throws MicroLinkWriteException, InvalidValueException {
		// The base-class step runs first, so its exception stops the write before the value is
		// read.
		super.writeMicroLinkData(theEnumerationDescriptor, destUsage, theSlaveEngine);
		
		Long setValue = toLong();

		if (null == setValue) {
			throw new InvalidValueException("Value to write is null");
		} 
		
		if (theLogger.isDebugEnabled()) {
			theLogger.debug("Setting FQNS = " + destUsage.getFQUN() + ", to value = " + setValue);
		}
				
		// Both bounds are inclusive: with a range of 0 to 3, the value 3 is written, while -1 and
		// 4 fail with ERROR_OUT_OFF_RANGE.
		int min = theEnumerationDescriptor.getEnumRange().getStartIndex();
		int max = theEnumerationDescriptor.getEnumRange().getEndIndex();
		
		// The Long is unboxed and the int bound is widened, so the comparison is done in long
		// arithmetic.
		if (setValue < min) {
			if (theLogger.isDebugEnabled()) {
				theLogger.debug(String.format("Value to be set(%d) is less then Min value (%d)", setValue, min));
			}
			throw new MicroLinkWriteException(ERROR_OUT_OFF_RANGE);
		}
		
		if (setValue > max) {
			if (theLogger.isDebugEnabled()) {
				theLogger.debug(String.format("Value to be set(%d) is greater then Max value (%d)", setValue, max));
			}
			throw new MicroLinkWriteException(ERROR_OUT_OFF_RANGE);
		}
				
		
		// The signed flag used to decode is also used to encode, so a signed enumeration keeps
		// negative values within its range.
		char[] setArray = MicroLinkUsageData.convertFromLong(
				setValue,
				theEnumerationDescriptor.getSize(),
				theEnumerationDescriptor.getSignedFlag(),
				0); 
		
		// The message is sent only after the null check and both range checks have passed.
		createAndSendSetMessage(destUsage, setArray, theSlaveEngine);
	}

}
