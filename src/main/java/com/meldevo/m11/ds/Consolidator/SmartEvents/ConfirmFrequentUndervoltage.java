/*
 * Builds a public ObjectId constant by appending ".3" to this package's Group.kOid.
 */
package com.meldevo.m11.ds.Consolidator.SmartEvents;

import com.meldevo.m11.arch.ObjectId;

public class ConfirmFrequentUndervoltage
{
	private static final String kUniqueOid = "3";
	public static final ObjectId kOid = new ObjectId(Group.kOid+"."+kUniqueOid);
}
