package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

/**
 * The hex-based revision of the firmware program.
 */

public class LegacyFirmwareRevision {
	private static final String kUniqueOid = "12";
	/**
	 * Group OID plus ".12"; the decimal revision sits beside it at ".11".
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
