package com.meldevo.components.MicrolinkSlave.Device.UsageObjects;

import static com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_OUT_OFF_RANGE;

import com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException;
import com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.lib.microlink.SlaveEngine;
import com.meldevo.lib.microlink.Usage;

import java.text.DecimalFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * MicroLink binary point integer usage data implementation
 *
 */

public class MicroLinkBinaryPointIntegerUsageData extends MicroLinkUsageData {

	private static final Logger theLogger = LogManager.getLogger(MicroLinkBinaryPointIntegerUsageData.class);
	
	private static DecimalFormat  nonePlaces  = new DecimalFormat("###0");
	private static DecimalFormat  onePlaces   = new DecimalFormat("###0.0");
	private static DecimalFormat  twoPlaces   = new DecimalFormat("###0.0#");
	private static DecimalFormat  threePlaces = new DecimalFormat("###0.0##");
	/**
	 * Only indexes 0 to 3 exist, so a display decimal point location above 3 throws in toString
	 * and takes its unformatted fallback.
	 */
	private static DecimalFormat [] theDecimalFormatString = {nonePlaces, onePlaces,
			twoPlaces, threePlaces};
	
	private IBinaryPointIntegerDescriptor theBinaryPointIntegerDescriptor;
	
	public MicroLinkBinaryPointIntegerUsageData(char[] dataBuffer, IBinaryPointIntegerDescriptor theBinaryPointIntegerDescriptor) {
		super(dataBuffer);
		this.theBinaryPointIntegerDescriptor = theBinaryPointIntegerDescriptor;
	}

	public MicroLinkBinaryPointIntegerUsageData(Object dataObject, IBinaryPointIntegerDescriptor theBinaryPointIntegerDescriptor) {
		super(dataObject);
		this.theBinaryPointIntegerDescriptor = theBinaryPointIntegerDescriptor;
	}

	@Override
	public Long toLong() {
		// The raw buffer takes precedence over the object; if neither is set, or conversion throws
		// InvalidValueException, the result stays null.
		Long result = null;
		char[] rawDataArray = getTheRawBlobData();
		Object object = getTheDataObject();
		
		try {
			if (null != rawDataArray ) {
				result = MicroLinkUsageData.convertToLong(rawDataArray,
						theBinaryPointIntegerDescriptor.getSignedFlag(),
						theBinaryPointIntegerDescriptor.getBinPointLocation());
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
	public Integer toInteger() {
		Long result = toLong();
		// intValue keeps only the low 32 bits, so values outside the int range wrap.
		return (null == result) ? null : result.intValue();
	}

	/**
	 * This follows the same buffer-first order and null-on-failure rule as toLong, but decodes
	 * fraction bits instead of dropping them.
	 */
	public Double toDouble() {
		Double result = null;
		char[] rawDataArray = getTheRawBlobData();
		Object object = getTheDataObject();
		
		try {
			if (null != rawDataArray ) {
				result = MicroLinkUsageData.convertToDouble(rawDataArray,
						theBinaryPointIntegerDescriptor.getSignedFlag(),
						theBinaryPointIntegerDescriptor.getBinPointLocation());
			} else if (null != object) {
				result = convertToDouble(object);
			}
		} catch (InvalidValueException e) {
			if (theLogger.isDebugEnabled()) {
				theLogger.debug(e);
			}
		}
		
		return result;
	}

	@Override
	public Float toFloat() {
		Double result = toDouble();
		return (null == result) ? null : result.floatValue();
	}
	
	@Override
	public String toString()
	{
		Double number = toDouble();

		String result;
		try {
			// For example, location 2 and value 3.14159 give "3.14", while 3.0 gives "3.0". A null
			// number makes DecimalFormat throw IllegalArgumentException, so the catch returns
			// null.
			result = theDecimalFormatString[theBinaryPointIntegerDescriptor
			       								.getDisplayDecPointLocation()].format(number);
		} catch (Exception e)
		{
			if (theLogger.isDebugEnabled()){
				theLogger.debug("Could not format using DisplayDecimalPointLocation info, returning unformatted value");
			}
			result = (null == number) ? null : number.toString();
		}
		return result;
	}

	@Override
	public void writeMicroLinkData(Usage destUsage, SlaveEngine theSlaveEngine) throws MicroLinkWriteException, InvalidValueException {
		// The base-class step runs before the value is read, so an exception it throws stops the
		// write before any range check.
		super.writeMicroLinkData(theBinaryPointIntegerDescriptor, destUsage, theSlaveEngine);
		Double number = toDouble();
		
		if (null == number) {
			throw new InvalidValueException("Value to write is null");
		} 
		
		if (theLogger.isDebugEnabled()) {
			theLogger.debug("Setting FQNS = " + destUsage.getFQUN() + ", to value = " + number);
		}
		
		// Each bound comes from the descriptor's raw array or from its derived full range; a bound
		// whose array failed to decode arrives as 0.0.
		double min = theBinaryPointIntegerDescriptor.getMin();
		double max = theBinaryPointIntegerDescriptor.getMax();
		
		// For example, a signed 1-byte field with 4 fraction bits allows -127/16 to 127/16
		// (-7.9375 to 7.9375), so writing 8.0 fails here with ERROR_OUT_OFF_RANGE.
		if (number < min) {
			if (theLogger.isDebugEnabled()) {
				theLogger.debug(String.format("Value to be set(%f) is less then Min value (%f)", number, min));
			}
			throw new MicroLinkWriteException(ERROR_OUT_OFF_RANGE);
		}
		
		if (number > max) {
			if (theLogger.isDebugEnabled()) {
				theLogger.debug(String.format("Value to be set(%f) is greater then Max value (%f)", number, max));
			}
			throw new MicroLinkWriteException(ERROR_OUT_OFF_RANGE);
		}
				
		
		char[] setArray = MicroLinkUsageData.convertFromDouble(
				number,
				theBinaryPointIntegerDescriptor.getSize(),
				theBinaryPointIntegerDescriptor.getSignedFlag(),
				theBinaryPointIntegerDescriptor.getBinPointLocation()); 
		
		// The message is sent only after the null check and both bound checks have passed.
		createAndSendSetMessage(destUsage, setArray, theSlaveEngine);
	}
		
}
