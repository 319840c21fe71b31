package com.meldevo.m11.ds.powersource.faultTolerance;

import com.meldevo.m11.arch.ObjectId;

/**
 * The ability of the power source to source a nominal load.
 */

public class CurrentLoadCapability {
	private static final String kUniqueOid = "5";
	/**
	 * Group OID plus ".5"; RequiredLoadCapability sits beside it at ".6".
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
