/*
 * Only defines the object identifier for OEM information, made by appending ".16" to Group.kOid.
 */
package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

/**
 * OEM Information.
 */

public class OEMInformation {
	private static final String kUniqueOid = "16";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
