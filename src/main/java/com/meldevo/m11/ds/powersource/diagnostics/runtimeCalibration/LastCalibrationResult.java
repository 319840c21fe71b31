package com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration;

import com.meldevo.m11.arch.ObjectId;

/**
 * Specifies the results of the last completed or cancelled calibration.
 */

public class LastCalibrationResult {
	/**
	 * Codes start at 1; no result is numbered 0, unlike the TestState codes.
	 */
	public static final int kUnknown = 1; 
	public static final int kCompleted = 2; 
	public static final int kCancelled = 3; 
	
	private static final String kUniqueOid = "2";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
