/*
 * Declares one public ObjectId constant, made of Group.kOid, a dot, and "11".
 */
package com.meldevo.m11.ds.services.dataLoggingGroup;

import com.meldevo.m11.arch.ObjectId;

public class EnableTruncation {
    private static final String kUniqueOid = "11";
    
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
