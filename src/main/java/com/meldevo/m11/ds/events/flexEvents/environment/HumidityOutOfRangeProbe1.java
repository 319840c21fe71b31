/*
 * Builds the constant kOid by joining Group.kOid, a dot and the suffix "12".
 */
package com.meldevo.m11.ds.events.flexEvents.environment;

import com.meldevo.m11.arch.ObjectId;

public class HumidityOutOfRangeProbe1
{
	private static final String kUniqueOid = "12";
	// int Humidity
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
