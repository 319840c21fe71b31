package com.meldevo.m11.ds.powersource.faultTolerance;

import com.meldevo.m11.arch.ObjectId;

/**
 * Number of Inverters in the UPS.
 * 
 * This value must be greater than or equal to the NumberOfBadInverters.
 */

public class NumberOfInverters {
	private static final String kUniqueOid = "1";
	/**
	 * Group OID plus ".1"; the bad-inverter count uses ".2".
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
