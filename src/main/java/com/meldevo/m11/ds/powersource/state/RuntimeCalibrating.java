/*
 * Carries two calibration codes and an object identifier built by appending a dot and the suffix
 * "8" to Group's identifier.
 */
package com.meldevo.m11.ds.powersource.state;

import com.meldevo.m11.arch.ObjectId;

public class RuntimeCalibrating {
	
	 //*********************************
    //Constants
    //*********************************

	 public static final int kInCalibration = 0x0001;
	 /**
	  * The two values 1 and 2 are separate codes to compare with ==, rather than flags to combine.
	  */
	 public static final int kNotInCalibration = 0x0002;
	 private static final String kUniqueOid  = "8"; 


    //*********************************
    //Object Id
    //*********************************
    public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);



}
