/*
 * Integer codes for a diagnostic test state, plus its object identifier, built by joining
 * Group.kOid and "3" with a dot.
 */
package com.meldevo.m11.ds.powersource.diagnostics;

import com.meldevo.m11.arch.ObjectId;

public class TestState {
	/**
	 * Codes run without gaps from 0 to 11; the first four name a test or action, and the rest name
	 * an outcome or condition.
	 */
	public static final int kNoTest = 0; 
	public static final int kBatterySelfTest = 1; 
	public static final int kRuntimeCalibration = 2; 
	public static final int kAbortTest = 3; 
	public static final int kPassed = 4; 
	public static final int kWarning = 5; 
	public static final int kError = 6; 
	public static final int kAborted = 7; 
	public static final int kInProgressBC = 8; 
	public static final int kNoneInitiated = 9; 
	public static final int kResultPendingST = 10; 
	public static final int kUnavailable = 11; 

	private static final String kUniqueOid = "3";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
