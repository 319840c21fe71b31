/*
 * Only defines the object identifier for the manufacturer, made by appending ".14" to Group.kOid.
 */
package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

/**
 * Manufacturer of the device.
 */

public class Manufacturer {
	private static final String kUniqueOid = "14";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
