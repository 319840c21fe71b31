package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class BatteryNeedsReplacing
{
	/**
	 * Suffix "1"; BatteryReplaced, reporting the replacement, uses "2".
	 */
	private static final String kUniqueOid = "1";
	// void - Tells the PC that a battery has died and needs to be replaced
	// will also alarm
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
