/*
 * Publishes one ObjectId, built from Group.kOid followed by ".1", and two int codes: 1 for
 * accepted and 2 for not accepted.
 */
package com.meldevo.m11.ds.powersource.device;

import com.meldevo.m11.arch.ObjectId;

public class Copyright {

    public static final int kCopyrightAccepted = 1;
    public static final int kCopyrightNotAccepted = 2;
	private static final String kUniqueOid = "1";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
