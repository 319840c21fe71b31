package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class BatteryReplaced
{
	/**
	 * Suffix "2", one above the BatteryNeedsReplacing id "1".
	 */
	private static final String kUniqueOid = "2";
	// void - Tells the PC that a battery has been replaced
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
