package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

/**
 * The revision of the USB firmware program.
 */

public class USBFirmwareRevision {
	private static final String kUniqueOid = "15";
	/**
	 * Group OID plus ".15"; the other firmware revisions sit at ".5", ".11" and ".12".
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
