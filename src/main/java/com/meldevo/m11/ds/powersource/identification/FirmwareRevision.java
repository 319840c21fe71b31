package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

/**
 * The firmware revision of the UPS.
 */

public class FirmwareRevision {
	private static final String kUniqueOid = "5";
	/**
	 * Group OID plus ".5"; the decimal, hex and USB revisions have their own nodes.
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
	}
