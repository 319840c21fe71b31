package com.meldevo.m11.ds.powersource.faultTolerance;

import com.meldevo.m11.arch.ObjectId;

/**
 * The number of inverters that are bad
 * 
 * This value must not exceed the NumberOfInverters value.
 */

public class NumberOfBadInverters {
	private static final String kUniqueOid = "2";
	/**
	 * Group OID plus ".2"; NumberOfInverters sits beside it at ".1".
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
