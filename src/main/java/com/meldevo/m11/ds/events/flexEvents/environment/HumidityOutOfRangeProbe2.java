/*
 * Builds the constant kOid by joining Group.kOid, a dot and the suffix "11".
 */
package com.meldevo.m11.ds.events.flexEvents.environment;

import com.meldevo.m11.arch.ObjectId;

public class HumidityOutOfRangeProbe2
{
	private static final String kUniqueOid = "11";
	// int Humidity
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
