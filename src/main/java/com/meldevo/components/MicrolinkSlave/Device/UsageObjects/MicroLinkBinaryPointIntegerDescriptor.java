/*
 * Describes a fixed-point integer field: its size in bytes, whether it is signed, how many
 * fraction bits it has (the binary point location), its units, how many decimal places to display,
 * and optional raw min and max arrays. getMin and getMax decode those arrays through
 * MicroLinkUsageData.convertToDouble. When an array is null, they instead derive the full range
 * the size and signedness can hold, scaled down by 2 to the power of the binary point location.
 * createUsageData wraps a raw buffer in a MicroLinkBinaryPointIntegerUsageData bound to this
 * descriptor, which reads these getters to format values and to range-check writes.
 */
package com.meldevo.components.MicrolinkSlave.Device.UsageObjects;

import com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * MicroLink Binary point integers implementation
 */
public class MicroLinkBinaryPointIntegerDescriptor extends AbstractMicroLinkUsageDescriptor implements IBinaryPointIntegerDescriptor {

	private static final long serialVersionUID = -1688662989766588286L;
	private static final Logger theLogger = LogManager.getLogger(MicroLinkBinaryPointIntegerDescriptor.class);
	private boolean theSignedFlag;
	private int theBinPointLocation;
	private String theUnits;
	private int theDisplayDecPointLocation;
	private char[] theMinValueArray;
	private char[] theMaxValueArray;
	
	/**
	 * The pattern at index n shows exactly n fraction digits for n of 0 or 1, and one to n digits
	 * for higher n, up to 8.
	 */
	protected static String[] theDecimalFormatString = {"###0", "###0.0", "###0.0#",
        												"###0.0##", "###0.0###", "###0.0####",
        												"###0.0#####", "###0.0######", "###0.0#######"};

	// Define size of Byte.
	private final static int kSizeOfByte = 8;
	
	/**
	 * The size is in bytes and is multiplied by 8 in getMin and getMax. Either value array may be
	 * null, which selects the derived full range for that bound; the arrays are stored as given.
	 */
	public MicroLinkBinaryPointIntegerDescriptor (int size, boolean signedFlag, int binPointLocation, 
								 				  String units, int decPointLocation,
								 				  char[] minValueArray, char[] maxValueArray) {
		
		this.theSize = size;
		this.theSignedFlag = signedFlag;
		this.theBinPointLocation = binPointLocation;
		this.theUnits = units;
		this.theDisplayDecPointLocation = decPointLocation;
		this.theMinValueArray = minValueArray;
		this.theMaxValueArray = maxValueArray;
		
	}

	@Override
	public boolean getSignedFlag() {
		return theSignedFlag;
	}

	@Override
	public int getBinPointLocation() {
		return theBinPointLocation;
	}

	@Override
	public String getUnits() {
		return theUnits;
	}

	@Override
	public int getDisplayDecPointLocation() {
		return theDisplayDecPointLocation;
	}

	@Override
	public IUsageData createUsageData(char[] dataArray) {
		return new MicroLinkBinaryPointIntegerUsageData(dataArray, this);
	}

	@Override
	public double getMax () {
		
		double max = 0.0;
		long maxCount = 0;
			
		if (theMaxValueArray == null) {
			if (theSignedFlag) {
				// For example, size 2 signed gives 2^15 - 1 = 32767; with a binary point location
				// of 8, max is 32767 / 256 = 127.99609375.
				maxCount = (long)(Math.pow(2, ((theSize * kSizeOfByte) - 1)) -1);
			} else {
				// Size 2 unsigned gives 65535; at 8 bytes the double result exceeds the long range
				// and the cast yields Long.MAX_VALUE.
				maxCount = (long)(Math.pow(2, (theSize * kSizeOfByte)) -1);
			}
			if (theBinPointLocation != 0) {
				max = (double)maxCount / Math.pow(2, theBinPointLocation);
			} else {
				max = (double)maxCount;
			}
		} else {
			// If the max array cannot be decoded, max falls back to 0.0 and the failure is only
			// debug-logged, so later write range checks use 0.0 as the upper bound.
			try {
				max = MicroLinkUsageData.convertToDouble(theMaxValueArray, theSignedFlag, theBinPointLocation);
			} catch (InvalidValueException e) {
				max = 0.0;
				theLogger.debug("getMax failed: " + e.toString());
			}
		}
				
		return max;
	}
	
	@Override
	public double getMin () {

		double min = 0.0;
		long minCount = 0;
			
		if (theMinValueArray == null) {
			if (theSignedFlag) {
				// The range is symmetric rather than two's complement: size 1 signed gives -127,
				// not -128.
				minCount = -(long)(Math.pow(2, ((theSize * kSizeOfByte) - 1)) -1);
			} else {
				minCount = 0;
			}
			if (theBinPointLocation != 0) {
				min = (double)minCount / Math.pow(2, theBinPointLocation);
			} else {
				min = (double)minCount;
			}
		} else {
			try {
				min = MicroLinkUsageData.convertToDouble(theMinValueArray, theSignedFlag, theBinPointLocation);
			} catch (InvalidValueException e) {
				min = 0.0;
				theLogger.debug("getMin failed: " + e.toString());
			}
		}
				
		return min;
	}
		

	@Override
	public String toString ()
	{
		// Min and Max are recomputed on each call, so a bad min or max array shows here as 0.0.
		StringBuilder strbuf = new StringBuilder(super.toString());

		strbuf.append("\tSigned = ");
		strbuf.append(theSignedFlag);
		strbuf.append("\n");
		
		strbuf.append("\tBPI = ");
		strbuf.append(theBinPointLocation);
		strbuf.append("\n");
		
		strbuf.append("\tMin = ");
		strbuf.append(getMin());
		strbuf.append("\n");

		strbuf.append("\tMax = ");
		strbuf.append(getMax());
		
		return strbuf.toString();		
	}
	
}
