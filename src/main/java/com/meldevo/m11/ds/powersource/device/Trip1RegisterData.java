/*
 * Wraps a nullable Integer register value as a bit field whose named masks are single bits 0
 * through 7. updateBitValue sets or clears the masked bits and starts from 0 when the value is
 * null. isBitSet is true only if every masked bit is on, and it is false while the value is null.
 * isValueChanged takes this object as the old reading and another as the new one, and returns
 * kSetChange or kClearChange when the masked state differs. Otherwise, or when the new value is
 * missing, it returns kNoChange.
 */
package com.meldevo.m11.ds.powersource.device;

public class Trip1RegisterData {
	public static final int kNoChange = 0;
	public static final int kSetChange = 1;
	public static final int kClearChange = 2;

	public static final int kEUFanFailureBit = 1<<0;
	public static final int kIUFanFailureBit = 1<<1;
	public static final int kBypassSupplyFailureBit = 1<<2;
	public static final int kVoltageSelectFailureBit = 1<<3;
	public static final int kUPSFaultBit = 1<<4;
	public static final int kNoBatteriesBit = 1<<5;
	public static final int kAVRRelayFaultBit = 1<<6;
	public static final int kUPSInternalFaultBit = 1<<7;
	
	private Integer theRegisterData = null;

	public Trip1RegisterData () {
	}
	
	public Trip1RegisterData (Integer aNewValue) {
		theRegisterData = aNewValue;
	}

	public Trip1RegisterData (int aNewValue) {
		theRegisterData = aNewValue;
	}

	public void setRegisterData (Integer aNewValue) {
		theRegisterData = aNewValue;
	}
	
	public Integer getRegisterData () {
		return theRegisterData;
	}
	
	@Override
    public boolean equals (Object anObj) {
		boolean theReturnValue = false;
		if (null != anObj && anObj instanceof Trip1RegisterData) {
			Integer t = ((Trip1RegisterData)anObj).getRegisterData();
			// Two null values count as equal, but a null value here never equals a non-null one.
			if (null == theRegisterData && null == t ) {
				theReturnValue = true;
			} else if (null != theRegisterData) {
				theReturnValue = theRegisterData.equals(t);
			}
		}
		
		return theReturnValue;
	}
	
	public void updateBitValue (int aBitMask, boolean isNewBitValueTrue) {
		int t;
		if (null == theRegisterData) {
			// Assume any old value to be zero 
			t = 0;
		} else {
			t = theRegisterData;
		}
		
		if (isNewBitValueTrue) {
			t |= aBitMask;
		} else {
			// Clearing ANDs with the inverted mask, so only the masked bits drop: 0b10011 with
			// kIUFanFailureBit (0b10) becomes 0b10001.
			t &= ~aBitMask;
		}
		
		theRegisterData = t;
	}
	
	public boolean isBitSet (int aBitMask) {
		boolean theReturnValue = false;
		if (null != theRegisterData) {
			theReturnValue = (theRegisterData & aBitMask) == aBitMask;
		}
		
		return theReturnValue;
	}
	
	public int isValueChanged (Trip1RegisterData newRegisterData, int aBitMask) {
		int theReturnValue = kNoChange;

		/* Verify the validity of the new register data as well */
		if (null != newRegisterData && null != newRegisterData.getRegisterData()) {
			int theNewRegisterState = 0;
			int theOldRegisterState = 0;

			if (newRegisterData.isBitSet(aBitMask)) {
				theNewRegisterState = kSetChange;
			} else {
				theNewRegisterState = kClearChange;
			}
			
			if (null != theRegisterData) {
				if (this.isBitSet(aBitMask)) {
					theOldRegisterState = kSetChange;
				} else {
					theOldRegisterState = kClearChange;
				}
			}

			// Example: an old value of 16, a new value of 0 and the mask kUPSFaultBit give an old
			// state of kSetChange and a new state of kClearChange, so kClearChange is returned.
			if (theOldRegisterState != theNewRegisterState) {
				theReturnValue = theNewRegisterState;
			}
		}

		return theReturnValue;
	}
}
