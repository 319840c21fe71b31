/*
 * Two-letter string codes for the last self-test result, and its object identifier, Group.kOid
 * with ".3" appended.
 */
package com.meldevo.m11.ds.powersource.diagnostics.selfTest;

import com.meldevo.m11.arch.ObjectId;

public class LastSelfTestResult {
	/**
	 * Each result code is exactly two characters long.
	 */
	public static final String kNoResult_PS = "NO";
	public static final String kPassed_PS = "OK";
	public static final String kFailed_PS = "BT";
	public static final String kOverload_PS = "NG";
	
	private static final String kUniqueOid = "3";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
