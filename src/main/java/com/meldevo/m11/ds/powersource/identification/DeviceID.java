package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

/**
 * A R&D number associated with the device.
 */

public class DeviceID {
	private static final String kUniqueOid = "10";
	/**
	 * Group OID plus ".10"; it must differ from every identification sibling.
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
