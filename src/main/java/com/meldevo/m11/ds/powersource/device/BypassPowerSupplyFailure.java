package com.meldevo.m11.ds.powersource.device;

import com.meldevo.m11.arch.ObjectId;

// The bypass power supply failure data attribute
public class BypassPowerSupplyFailure {

	private static final String kUniqueOid = "20";
	/**
	 * Resolves to the device group's OID followed by .20.
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
