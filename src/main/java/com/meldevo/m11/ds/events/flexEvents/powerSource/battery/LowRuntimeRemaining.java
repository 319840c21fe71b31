/*
 * Builds the constant kOid at class load by joining Group.kOid, a dot and "15".
 */
package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class LowRuntimeRemaining
{
	private static final String kUniqueOid = "15";
	// int runtime remaining in minutes
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
