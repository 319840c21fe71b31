/*
 * Publishes one ObjectId, built from Group.kOid followed by ".7", and four int status codes
 * numbered 1 to 4: detected, not responding, reset and suspend.
 */
package com.meldevo.m11.ds.powersource.device;

import com.meldevo.m11.arch.ObjectId;

public class DetectDevice {

    public static final int kDeviceDetected = 1;
    public static final int kDeviceNotResponding = 2;
    public static final int kDeviceReset = 3;
    public static final int kDeviceSuspend = 4;

	private static final String kUniqueOid = "7";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
