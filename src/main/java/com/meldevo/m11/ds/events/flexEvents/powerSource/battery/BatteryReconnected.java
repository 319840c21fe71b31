/*
 * Builds the constant kOid at class load by joining Group.kOid, a dot and "11".
 */
package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class BatteryReconnected
{
	private static final String kUniqueOid = "11";
	// void
	// will also alarm
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
