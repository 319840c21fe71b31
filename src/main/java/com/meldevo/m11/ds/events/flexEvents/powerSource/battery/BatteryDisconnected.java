/*
 * Builds the constant kOid at class load by joining Group.kOid, a dot and "10".
 */
package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class BatteryDisconnected
{
	private static final String kUniqueOid = "10";
	// void
	// will also alarm
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
