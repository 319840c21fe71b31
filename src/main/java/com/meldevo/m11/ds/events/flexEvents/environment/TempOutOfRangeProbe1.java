/*
 * Builds the constant kOid by joining Group.kOid, a dot and the suffix "15".
 */
package com.meldevo.m11.ds.events.flexEvents.environment;

import com.meldevo.m11.arch.ObjectId;

public class TempOutOfRangeProbe1
{
	private static final String kUniqueOid = "15";
	// int Temperature
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
