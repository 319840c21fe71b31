/*
 * Integer codes for the UPS model family, plus its object identifier, Group.kOid with ".9"
 * appended.
 */
package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

public class UPSModelFamily {
	/**
	 * Codes run from 0 to 5, with 0 meaning unknown; any other value matches no named family.
	 */
	public static final int kUnknown = 0; 
	public static final int kBackUPS = 1; 
	public static final int kSmartUPS = 2; 
	public static final int kMatrixUPS = 3; 
	public static final int kSymmetra = 4; 
	public static final int kSilcon = 5; 
	
	private static final String kUniqueOid = "9";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
