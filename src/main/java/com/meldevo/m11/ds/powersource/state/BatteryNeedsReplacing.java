/*
 * Holds a single public object identifier, formed at class load from Group's identifier followed
 * by a dot and the suffix "18"; there is nothing else here.
 */
package com.meldevo.m11.ds.powersource.state;

import com.meldevo.m11.arch.ObjectId;

public class BatteryNeedsReplacing {
	
	 //*********************************
    //Constants
    //*********************************
	 private static final String kUniqueOid  = "18"; 


    //*********************************
    //Object Id
    //*********************************
    public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);



}
