/*
 * Integer codes for the device type (0 unknown, 1 UPS, 2 kMSwitch), plus the identifier Group.kOid
 * with ".8" appended.
 */
package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

public class IdentifyDevice {
	public static final int kUnknown = 0; 
	public static final int kUPS = 1; 
	public static final int kMSwitch = 2; 
	
	private static final String kUniqueOid = "8";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
	
}
