/*
 * Builds a public ObjectId constant by appending ".16" to this package's Group.kOid.
 */
package com.meldevo.m11.ds.environment.contacts;

import com.meldevo.m11.arch.ObjectId;

public class ContactViolationEnable4
{
	private static final String kUniqueOid = "16";
	public static final ObjectId kOid = new ObjectId(Group.kOid+"."+kUniqueOid);
}
