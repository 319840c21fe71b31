package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

/**
 * Name of the power source model.
 */

public class ModelName {
	private static final String kUniqueOid = "1";
	/**
	 * Group OID plus ".1"; PowerSourceID follows at ".2".
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
