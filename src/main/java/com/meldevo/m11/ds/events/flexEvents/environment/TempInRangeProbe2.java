/*
 * Builds the constant kOid by joining Group.kOid, a dot and the suffix "14".
 */
package com.meldevo.m11.ds.events.flexEvents.environment;

import com.meldevo.m11.arch.ObjectId;

public class TempInRangeProbe2
{
	private static final String kUniqueOid = "14";
	// int Temperature
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
