package com.meldevo.m11.ds.powersource.faultTolerance;

import com.meldevo.m11.arch.ObjectId;

/**
 * The required ability of the power source to source a nominal load.
 */

public class RequiredLoadCapability {
	private static final String kUniqueOid = "6";
	/**
	 * Group OID plus ".6", next to CurrentLoadCapability at ".5".
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
