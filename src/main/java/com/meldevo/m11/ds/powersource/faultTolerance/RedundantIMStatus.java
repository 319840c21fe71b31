/*
 * Two integer codes, 1 when redundant IM is present and 2 when it is not, plus the identifier
 * Group.kOid with ".7" appended.
 */
package com.meldevo.m11.ds.powersource.faultTolerance;

import com.meldevo.m11.arch.ObjectId;

/**
 * Whether the UPS configuration has redundant IM.
 */

public class RedundantIMStatus {
	public static final int kRIMPresent = 1; 
	public static final int kRIMNotPresent = 2; 
	private static final String kUniqueOid = "7";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
