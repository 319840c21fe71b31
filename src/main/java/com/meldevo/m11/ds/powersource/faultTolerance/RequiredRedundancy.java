package com.meldevo.m11.ds.powersource.faultTolerance;

import com.meldevo.m11.arch.ObjectId;

/**
 * The required ability of the power source to source a nominal amount 
 * of power in case power sources are bad.
 */
public class RequiredRedundancy {
	private static final String kUniqueOid = "4";
	/**
	 * Group OID plus ".4", next to CurrentRedundancy at ".3".
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
