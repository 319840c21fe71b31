/*
 * Publishes one ObjectId, built from Group.kOid followed by ".16", and two int codes:
 * kNotSupported is 0 and kIsSupported is 1.
 */
package com.meldevo.m11.ds.powersource.control;

import com.meldevo.m11.arch.ObjectId;

public class ExtendedSleep {

	private static final String kUniqueOid = "16";
	public static final int kNotSupported = 0;
	public static final int kIsSupported = 1;
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
