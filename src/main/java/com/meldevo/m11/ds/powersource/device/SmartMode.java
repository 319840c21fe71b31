/*
 * Publishes one ObjectId, built from Group.kOid followed by ".2", and two int codes: 1 for enabled
 * and 2 for not enabled.
 */
package com.meldevo.m11.ds.powersource.device;

import com.meldevo.m11.arch.ObjectId;

public class SmartMode {

    public static final int kSmartModeEnabled = 1;
    public static final int kSmartModeNotEnabled = 2;
	private static final String kUniqueOid = "2";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
