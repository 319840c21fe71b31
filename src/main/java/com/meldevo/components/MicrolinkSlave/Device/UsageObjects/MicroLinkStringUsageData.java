package com.meldevo.components.MicrolinkSlave.Device.UsageObjects;

import static com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_OUT_OFF_RANGE;

import com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException;
import com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IStringDescriptor;
import com.meldevo.lib.microlink.SlaveEngine;
import com.meldevo.lib.microlink.Usage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * MicroLink String usage data implementation
 *
 */
public class MicroLinkStringUsageData extends MicroLinkUsageData {
	private static final Logger theLogger = LogManager.getLogger(MicroLinkStringUsageData.class);
	private String theStringValue;
	private IStringDescriptor theStringDescriptor;
	
	public MicroLinkStringUsageData(char[] dataBuffer, IStringDescriptor theStringDescriptor) {
		super(dataBuffer);
		this.theStringDescriptor = theStringDescriptor;
	}

	public MicroLinkStringUsageData(Object dataObject, IStringDescriptor theStringDescriptor) {
		super(dataObject);
		this.theStringDescriptor = theStringDescriptor;
	}

	@Override
	public String toString() {
		char[] rawDataArray = getTheRawBlobData();
		Object object = getTheDataObject();
		
		try {
			if (null != rawDataArray ) {
				// Strip the trailing nul (0x00) padding and return the rest as the string.
				int index = rawDataArray.length;
				while ((index > 0) && (rawDataArray[index - 1] == '\u0000')) {
					index--;
				}
				theStringValue = new String (rawDataArray, 0, index);
			} else if (null != object) {
				theStringValue = convertToString(object);
			}
		} catch (InvalidValueException e) {
			if (theLogger.isDebugEnabled()) {
				theLogger.debug(e);
			}
		}
		
		return theStringValue;
	}
	
	
	@Override
	public void writeMicroLinkData(Usage destUsage, SlaveEngine theSlaveEngine) throws MicroLinkWriteException, InvalidValueException {
		super.writeMicroLinkData(theStringDescriptor, destUsage, theSlaveEngine);
		
		String setValue = toString();

		if (null == setValue) {
			throw new InvalidValueException("Value to write is null");
		} 
		
		if (theLogger.isDebugEnabled()) {
			theLogger.debug("Setting FQNS = " + destUsage.getFQUN() + ", to value = " + setValue);
		}
				
		if (setValue.length() > theStringDescriptor.getSize()) {
			
			if (theLogger.isDebugEnabled()) {
				theLogger.debug("Max size is: " + theStringDescriptor.getSize());
			}
			throw new MicroLinkWriteException(ERROR_OUT_OFF_RANGE);
		}
				
		
		char[] setArray = PadString(setValue, theStringDescriptor.getSize()).toCharArray(); 
		
		createAndSendSetMessage(destUsage, setArray, theSlaveEngine);
	}


	/**
	 * Used to pad out the string so the it conforms to the number of elements in the descriptor. 
	 * In most cases the string will pad the string value with spaces.
	 * 
	 * @param logicalData the string to be padded
	 * @param size the size to padd up to
	 * @return a fixed width string
	 */
	private static String PadString( String logicalData, int size ){
		String paddedString = "";
		if (( size >= 0 ) && ( logicalData != null ))
		{
			int endIndex;

			StringBuffer buffer = new StringBuffer( logicalData );
			endIndex = size - logicalData.length();
			if ( endIndex >= 0 )
			{
				for (int index = 0; index < endIndex; index++) 
				{
					buffer.append( ' ' );  // pad out with spaces
				}
			}
			else {
				buffer.setLength( size ); // create a fixed length string
			}
			paddedString = buffer.toString();
		}
		return paddedString;
	}
}
