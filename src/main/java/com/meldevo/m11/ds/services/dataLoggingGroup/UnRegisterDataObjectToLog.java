/*
 * Declares a single public ObjectId constant, made of Group.kOid, a dot, and "2".
 */
package com.meldevo.m11.ds.services.dataLoggingGroup;

import com.meldevo.m11.arch.ObjectId;

public class UnRegisterDataObjectToLog {
    private static final String kUniqueOid = "2";
    
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
