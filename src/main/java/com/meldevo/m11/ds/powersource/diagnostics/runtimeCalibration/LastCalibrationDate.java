package com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration;

import com.meldevo.m11.arch.ObjectId;

/**
 *	Specifies the last date the Runtime Calibration was executed.
 */

public class LastCalibrationDate {
	private static final String kUniqueOid = "3";
	/**
	 * Group OID plus ".3"; LastCalibrationResult takes ".2" beside it.
	 */
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
