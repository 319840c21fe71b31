package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class BatteryLifeExceeded
{
	/**
	 * Suffix "22"; its acknowledgement is BatteryLifeExceededAck, suffix "24".
	 */
	private static final String kUniqueOid = "22";
	// void
	// will also raise a major alarm unless acknowledged
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
