/*
 * Command translators write an integer through the translateAndWrite hook and remember it. Reading
 * does not query the UPS; it rebuilds the bitfield from the enabled bits of the last successfully
 * written value.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a very simple base class for command translators.
 * These classes keep the last written value.
 */
public abstract class CommandTranslator extends BitFieldTranslator {
	
	private static final Logger theLogger = LogManager.getLogger(CommandTranslator.class);
		
	protected int theDefaultValue = 0;
	/**
	 * Starts at the default, so a read before any successful write returns a field with no bits
	 * set.
	 */
	protected Integer theLastWrittenValue = theDefaultValue;

	/**
	 * Default constructor
	 */
	public CommandTranslator() {
        theLogger.entry();
    }
	
	/**
	 * This is the constructor of the CommandTranslator.
	 * @param usage This is the USB usage code
	 */
	public CommandTranslator(String usage) {
		super(usage);
		
		theLogger.entry(theUSBUsage);
	}

	@Override
	public boolean writeData(IUsbUps device, char[] charData) {
		
		theLogger.entry(theUSBUsage);

		boolean opStatus = false;

		Integer incomingDataValue = Utils.convertCharArrayToInteger(charData);

		theLogger.debug("uL value: " + incomingDataValue);

		// A value that cannot be converted skips the write and returns false; exceptions from the
		// hook are logged and also give false.
		if (null != incomingDataValue) {
			// overridden method in subclass
			try {
				opStatus = translateAndWrite(device, incomingDataValue);
				
				if (opStatus) {
					theLastWrittenValue = incomingDataValue;
				}			
			} catch (Exception e) {
				theLogger.error("Problem writing data: " + e);
			}
		}

		return opStatus;

	}


	@Override
	public void setULBits(IUsbUps device) throws Exception {
		
		theLogger.entry(theUSBUsage);
				
		// The Integer is unboxed here, so this compares numbers; a last written value equal to the
		// default sets no bits.
		if (theLastWrittenValue != theDefaultValue) {
		
			
			int[] bitsSet = Utils.convertuLBitfieldToArrayOfEnabledBits(theLastWrittenValue, theSize * 8);

			theLogger.debug("bitsSet: " + bitsSet);

			for (int bitPosition : bitsSet) {
				theLogger.debug("setting bitPosition: " + bitPosition);
				uLBitfield.setBit(bitPosition);
			}
		}
	}
	
	/**
	 * The default hook fails, so writeData returns false and the last written value stays
	 * unchanged unless a subclass overrides it.
	 */
	protected boolean translateAndWrite(IUsbUps device, Integer incomingDataValue) throws Exception  {
		
		theLogger.warn("Default implementation, will fail");
		return false;    	
	}
}
