package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class BatteryDischarged
{
	/**
	 * Suffix "4"; unlike BatteryNeedsReplacing "1", input power has returned here.
	 */
	private static final String kUniqueOid = "4";
	// void - Tells the PC that a battery has completely discharged yet input power has
	// returned
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
