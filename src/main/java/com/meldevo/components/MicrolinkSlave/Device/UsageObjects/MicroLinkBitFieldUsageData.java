/*
 * Holds a bit-field value as a raw char buffer or a plain object and reads it as an unsigned whole
 * number. Writing runs the base write step, rejects a value with any bit outside the descriptor's
 * mask, and, for an exclusive field, rejects a value with more than one bit set. It then encodes
 * the value unsigned with no fraction bits at the descriptor's size and sends it.
 */
package com.meldevo.components.MicrolinkSlave.Device.UsageObjects;

import static com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_INVALID_BIT_SET;
import static com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_TOO_MANY_BITS_SET;

import com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException;
import com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.lib.microlink.SlaveEngine;
import com.meldevo.lib.microlink.Usage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * MicroLink Bitfield usage data implementation
 */

public class MicroLinkBitFieldUsageData extends MicroLinkUsageData {

	private static final Logger theLogger = LogManager.getLogger(MicroLinkBitFieldUsageData.class);
	
	private static final int kSizeOfLongInBits = 64;
	
	private IBitFieldDescriptor theBitFieldDescriptor;
	
	public MicroLinkBitFieldUsageData(char[] dataBuffer, IBitFieldDescriptor theBitFieldDescriptor) {
		super(dataBuffer);
		this.theBitFieldDescriptor = theBitFieldDescriptor;
	}

	public MicroLinkBitFieldUsageData(Object dataObject, IBitFieldDescriptor theBitFieldDescriptor) {
		super(dataObject);
		this.theBitFieldDescriptor = theBitFieldDescriptor;
	}

	@Override
	public Long toLong() {
		Long result = null;
		char[] rawDataArray = getTheRawBlobData();
		Object object = getTheDataObject();
		
		if (null != rawDataArray ) {
			long tempResult = 0x0;
			for (int index = 0; index < rawDataArray.length; index++ ) {
				// Each char is taken as one byte, and the last char is the least significant:
				// {0x01, 0x02} gives 0x0102 = 258.
				tempResult += (long)rawDataArray[rawDataArray.length - index - 1] << (index * 8);
			}
			// The raw-buffer path cannot fail; only object conversion can, which leaves the result
			// null.
			result = tempResult;
		} else if (null != object) {
			try {
				result = convertToLong(object);
			} catch (InvalidValueException e) {
				if (theLogger.isDebugEnabled()) {
					theLogger.debug(e);
				}
			}
		}
		
		return result;
	}
	@Override
	public Integer toInteger() {
		Long result = toLong();
		return (null == result) ? null : result.intValue();
	}

	@Override
	public String toString() {
		Long result = toLong();
		return (null == result) ? null : Long.toString(result);
	}

	@Override
	public void writeMicroLinkData(Usage destUsage, SlaveEngine theSlaveEngine) throws MicroLinkWriteException, InvalidValueException {
		super.writeMicroLinkData(theBitFieldDescriptor, destUsage, theSlaveEngine);
		
		Long setValue = toLong();

		if (null == setValue) {
			throw new InvalidValueException("Value to write is null");
		} 
		
		if (theLogger.isDebugEnabled()) {
			theLogger.debug("Setting FQNS = " + destUsage.getFQUN() + ", to value = " + setValue);
		}

		// Masking drops every bit outside the mask, so a value changes only if it sets such a bit:
		// with mask 0x0F, 0x12 becomes 0x02 and is rejected with ERROR_INVALID_BIT_SET.
		if (setValue != (setValue & theBitFieldDescriptor.getMask())) {
			if (theLogger.isDebugEnabled()) {
				theLogger.debug("value (" + setValue + ") does not match bitmask(" + theBitFieldDescriptor.getMask() + ")");
			}
			throw new MicroLinkWriteException(ERROR_INVALID_BIT_SET);
		}
		
		if (theBitFieldDescriptor.getExclusiveFlag()) {
			// Zero or one set bit passes: 0x04 is accepted, while 0x06 fails with
			// ERROR_TOO_MANY_BITS_SET.
			if (numberOfBitsSet(setValue) > 1) {
				if (theLogger.isDebugEnabled()) {
					theLogger.debug("Exclusive Bitfield - too many bits set");
				}
				throw new MicroLinkWriteException(ERROR_TOO_MANY_BITS_SET);
			}
		}
				
		
		// A bit field is written unsigned with no fraction bits, whatever the descriptor says
		// about signedness.
		char[] setArray = MicroLinkUsageData.convertFromLong(
				setValue,
				theBitFieldDescriptor.getSize(),
				false,
				0); 
		
		createAndSendSetMessage(destUsage, setArray, theSlaveEngine);
	}

	/**
	 * Counts set bits across all 64 positions; the unsigned shift means a negative value's sign
	 * bit is counted once rather than copied down. For example, 0x05 gives 2.
	 */
	private int numberOfBitsSet (long value) {
		int numBitsSet = 0;
		for (int index = 0; index < kSizeOfLongInBits; index++) {
			numBitsSet += (char)(value & 0x01);
			value = value >>> 1;
		}
		
		return numBitsSet;
	}

}
