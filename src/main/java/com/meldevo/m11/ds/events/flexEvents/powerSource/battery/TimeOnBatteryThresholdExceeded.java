package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class TimeOnBatteryThresholdExceeded
{
	/**
	 * Suffix "18"; ids 18 and 19 sit between runtime and battery-life events.
	 */
	private static final String kUniqueOid = "18";
	// void
	// will also raise a minor alarm
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
