/*
 * Wraps a nullable Integer register value and treats it as a bit field. updateBitValue sets or
 * clears the masked bits and starts from 0 when the value is null. isBitSet is false while the
 * value is null. isValueChanged takes this object as the old reading and another as the new one
 * for a single mask, and returns kSetChange, kClearChange or kNoChange. The site-wiring helpers
 * apply the same calls to bit 26.
 */
package com.meldevo.m11.ds.powersource.device;

public class AbnormalConditionRegisterData {
	public static final int kNoChange = 0;
	public static final int kSetChange = 1;
	public static final int kClearChange = 2;

	public static final int kSiteWiringFaultMask = 1<<26;

	private Integer theRegisterData = null;

	public AbnormalConditionRegisterData () {
	}
	
	public AbnormalConditionRegisterData (Integer aNewValue) {
		theRegisterData = aNewValue;
	}

	public AbnormalConditionRegisterData (int aNewValue) {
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
		if (null != anObj && anObj instanceof AbnormalConditionRegisterData) {
			Integer t = ((AbnormalConditionRegisterData)anObj).getRegisterData();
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
			t &= ~aBitMask;
		}
		
		theRegisterData = t;
	}
	
	public boolean isBitSet (int aBitMask) {
		boolean theReturnValue = false;
		if (null != theRegisterData) {
			// Every bit of the mask must be on: with mask 0b110 and value 0b010 the result is
			// false.
			theReturnValue = (theRegisterData & aBitMask) == aBitMask;
		}
		
		return theReturnValue;
	}
	
	public int isValueChanged (AbnormalConditionRegisterData newRegisterData, int aBitMask) {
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

			// A null old value leaves theOldRegisterState at 0, which matches neither code, so a
			// first reading reports its new state, for example kSetChange; a missing new value
			// always gives kNoChange.
			if (theOldRegisterState != theNewRegisterState) {
				theReturnValue = theNewRegisterState;
			}
		}

		return theReturnValue;
	}
	
	public boolean isSiteWiringFault () {
		return isBitSet (kSiteWiringFaultMask);
	}

	public void updateSiteWiringFault (boolean isOnFault) {
		updateBitValue (kSiteWiringFaultMask, isOnFault);
	}
}
