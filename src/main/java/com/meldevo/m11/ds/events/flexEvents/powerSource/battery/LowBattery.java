package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class LowBattery
{
	/**
	 * Suffix "3"; must stay distinct from every other battery event id.
	 */
	private static final String kUniqueOid = "3";
	// void - Tells the PC that a battery has dropped below it's minimum instant
	// power demand threshold
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
