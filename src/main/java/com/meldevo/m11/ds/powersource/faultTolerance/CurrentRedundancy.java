package com.meldevo.m11.ds.powersource.faultTolerance;

import com.meldevo.m11.arch.ObjectId;

/**
 * The ability of the power source to source a nominal amount 
 * of power in case power sources are bad.
 */

public class CurrentRedundancy {
	private static final String kUniqueOid = "3";
	/**
	 * Group OID plus ".3"; RequiredRedundancy sits beside it at ".4".
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
