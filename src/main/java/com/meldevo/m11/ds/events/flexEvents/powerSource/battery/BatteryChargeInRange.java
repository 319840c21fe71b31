/*
 * Builds the constant kOid by joining Group.kOid, a dot and the suffix "5".
 */
package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class BatteryChargeInRange
{
	private static final String kUniqueOid = "5";
	// void
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
