/*
 * Builds the constant kOid by joining Group.kOid, a dot and the suffix "5".
 */
package com.meldevo.m11.ds.events.flexEvents.environment;

import com.meldevo.m11.arch.ObjectId;

public class ContactNormal1
{
	private static final String kUniqueOid = "5";
	// int contact and boolean state
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
