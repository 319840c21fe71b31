/*
 * Declares one public object identifier, built at class load by appending a dot and the suffix
 * "23" to Group's identifier; there is no instance state.
 */
package com.meldevo.m11.ds.powersource.state;

import com.meldevo.m11.arch.ObjectId;

public class LowRuntime {
	
	 //*********************************
    //Constants
    //*********************************
	 private static final String kUniqueOid  = "23"; 


    //*********************************
    //Object Id
    //*********************************
    public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);



}
