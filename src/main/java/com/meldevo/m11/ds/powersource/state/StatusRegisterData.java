/*
 * Wraps a nullable integer status register, where null means no reading. Bits are set or cleared
 * with updateBitValue and tested with isBitSet. isValueChanged compares one bit against another
 * register and reports the direction of change. getUpsMode reduces the register to a coarse mode
 * through a fixed order of bit checks.
 */
package com.meldevo.m11.ds.powersource.state;

public class StatusRegisterData {

    //*********************************
    //Constants
    //*********************************

	public static final int kNoChange = 0;
	/**
	 * These are the results of isValueChanged: 0 means no change, 1 means the bit became set, and
	 * 2 means it became clear.
	 */
	public static final int kSetChange = 1;
	public static final int kClearChange = 2;

	/**
	 * Single-bit masks into the register; for example 0x0018 means both the on-line bit and the
	 * on-battery bit are set.
	 */
	public static final int kNoBitSet = 0;
	public static final int kCalibrationBit = 0x0001;
	public static final int kSmartTrimBit = 0x0002;
	public static final int kSmartBoostBit = 0x0004;
	public static final int kOnBatteryBit = 0x0008;
	public static final int kOnLineBit = 0x0010;
	public static final int kOverloadBit = 0x0020;
	public static final int kLowBatteryBit = 0x0040;
	public static final int kBadBatteryBit = 0x0080;
	public static final int kSelfTestBit = 0x0100;
	public static final int kChargingBit = 0x0200;

	/**
	 * These are the results of getUpsMode, separate from the bit masks and from DeviceState's
	 * codes.
	 */
	public static final int kNoStateMode = 0;
    public static final int kOnLineMode = 1;
	public static final int kOnBatteryMode = 2;
	public static final int kInitializing = 3;
	public static final int kUnknown = 4;
	

    //*********************************
    //Attributes
    //*********************************
    private Integer theRegisterData;


    //*********************************
    //Ctors
    //*********************************
    public StatusRegisterData () {

        // Starts with no reading; isBitSet reports false and getUpsMode reports kUnknown until
        // data is set.
        theRegisterData = null;
    }
    

    public StatusRegisterData (Integer aRegisterData) {

        theRegisterData = aRegisterData;
    }
    
    
    /**
     * The int is autoboxed, so this constructor always yields a non-null register.
     */
    public StatusRegisterData (int aRegisterData) {

        theRegisterData = aRegisterData;
    }


    //*********************************
    //Getters/Setters
    //*********************************
    public void setRegisterData (Integer aRegisterData) {
    	
    	// Passing null clears the reading back to the "no data" state.
    	theRegisterData = aRegisterData;
    }

    
    public Integer getRegisterData () {
    	
    	return theRegisterData;
    }


    //*********************************
    //Public Methods
    //*********************************
    public boolean equals (Object anObj) {
    	
    	boolean anAreEqual = false;
    	
    	// Two null registers are equal. A null register never equals a non-null one, and two
    	// non-null registers are compared by Integer value.
    	if ((anObj != null) && (anObj instanceof StatusRegisterData)) {
    		
    		Integer anotherRegisterData = ((StatusRegisterData) anObj).getRegisterData();
    		
    		if ((theRegisterData == null) && (anotherRegisterData == null)) {
    			
    			anAreEqual = true;
    		}
    		else if (theRegisterData != null) {
				
				anAreEqual = theRegisterData.equals(anotherRegisterData);
			}
    	}
    	
    	return anAreEqual;
    }
    
    
    /**
     * A null register is treated as 0 before masking. For example, with null and mask 0x0008 set,
     * the register becomes 8; clearing any mask on null gives 0, which is non-null.
     */
    public void updateBitValue (int aBitMask, boolean aSetFlag) {
    	
    	int currentRegisterValue = 0;
    	
    	if (theRegisterData != null)
		{
    		currentRegisterValue = theRegisterData.intValue();
		} 
    	
    	int updatedRegisterValue;  
    	
    	if (aSetFlag) {
			
			updatedRegisterValue = currentRegisterValue | aBitMask;
		}
		else {
			
			// Clearing uses the complement of the mask, so only the mask's bits drop: 0x0018
			// cleared with 0x0008 gives 0x0010.
			updatedRegisterValue = currentRegisterValue & (~aBitMask);
		}
    	
    	theRegisterData = updatedRegisterValue;
    }
    
    
    /**
     * Returns true only when every bit in the mask is set. A null register gives false, and a mask
     * of 0 gives true for any non-null register, because x & 0 == 0.
     */
    public boolean isBitSet (int aBitMask) {
    	
    	boolean isSet = false;
    	
    	if (theRegisterData != null) {
    		
    		isSet = ((theRegisterData.intValue() & aBitMask) == aBitMask);
    	}
    	
    	return isSet;
    }
    
    
    
    
    /**
     * Returns kNoChange when aData or its register is null, or when the bit's state matches this
     * register. Otherwise it returns aData's state of the bit.
     */
    public int isValueChanged(StatusRegisterData aData, int aBitMask) 
	{
		int newUpsState;
		int currentUpsState = 0;
		int changeIsntType = 0;
		
		if (aData != null && aData.getRegisterData() != null) {

			if (aData.isBitSet(aBitMask)) {

				newUpsState = kSetChange;
			}
			else {

				newUpsState = kClearChange;
			}

			// When this register is null, currentUpsState stays 0, which matches neither
			// kSetChange nor kClearChange. So any non-null aData is reported as a change, e.g. a
			// clear bit yields kClearChange.
			if (theRegisterData != null) {

				if (this.isBitSet(aBitMask)) {

					currentUpsState = kSetChange;
				}
				else {

					currentUpsState = kClearChange;
				}
			}

			if (currentUpsState != newUpsState) {

				changeIsntType = newUpsState;
			}
		}

		return changeIsntType;
	}

	/**
	 * Checks run in priority order, so 0x0018 (on-line and on-battery) yields kOnLineMode because
	 * the on-line group is tested first.
	 */
	public int getUpsMode()
	{
		// kUnknown remains only when the register is null.
		int upsState = kUnknown;

		if (theRegisterData != null)
		{
            if (isBitSet(kOnLineBit) || isBitSet(kSmartBoostBit) || isBitSet(kSmartTrimBit) || isBitSet(kCalibrationBit) || isBitSet(kSelfTestBit)) {

                upsState = kOnLineMode;
            } else if (isBitSet(kOnBatteryBit)) {

                upsState = kOnBatteryMode;
            }
            else if (isBitSet(kNoBitSet)) {

                upsState = kInitializing;
            }
		}

		return upsState;
	}
}
