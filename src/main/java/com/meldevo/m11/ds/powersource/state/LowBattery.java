/*
 * Carries three battery-charge codes and an object identifier with suffix "4", appended after a
 * dot to Group's identifier.
 */
package com.meldevo.m11.ds.powersource.state;

import com.meldevo.m11.arch.ObjectId;

public class LowBattery {
	
	 //*********************************
    //Constants
    //*********************************

	 public static final int kLowBattery = 0x0001;
	 /**
	  * These are distinct values, not masks: 0x0003 equals 0x0001 | 0x0002, so testing them with
	  * bitwise AND would confuse the codes.
	  */
	 public static final int kBatteryDischarged = 0x0002;
	 public static final int kBatteryChargeInRange = 0x0003;
	 private static final String kUniqueOid  = "4"; 


    //*********************************
    //Object Id
    //*********************************
    public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);



}
