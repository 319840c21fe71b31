package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

/**
 * Part Number (R&D number) for the power source.
 */

public class PowerSourceID {
	private static final String kUniqueOid = "2";
	/**
	 * Group OID plus ".2", kept distinct from DeviceID at ".10".
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
