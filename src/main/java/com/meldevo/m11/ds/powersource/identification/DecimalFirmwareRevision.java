package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

/**
 * The revision (in Decimal) of the firmware program.
 */

public class DecimalFirmwareRevision {
	private static final String kUniqueOid = "11";
	/**
	 * Group OID plus ".11"; the hex-based revision sits at ".12".
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
