package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class BatteryLifeNearEnd
{
	/**
	 * Suffix "21"; its acknowledgement is BatteryLifeNearEndAck, suffix "23".
	 */
	private static final String kUniqueOid = "21";
	// void
	// will also raise a minor alarm unless acknowledged
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
