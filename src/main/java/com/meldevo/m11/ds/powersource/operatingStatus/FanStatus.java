/*
 * Gives the fan status attribute's object ID, the group OID plus 3, and its codes: 1 normal, 2 fan
 * failure.
 */
package com.meldevo.m11.ds.powersource.operatingStatus;

public class FanStatus {
	// MIB attribute for Entry
	
	public static final int kNormal = 1;
	public static final int kFanFailure = 2;

	private static final String kUniqueOid = "3";
	
	public static final com.meldevo.m11.arch.ObjectId kOid = new com.meldevo.m11.arch.ObjectId(
			Group.kOid + ".3");
}
