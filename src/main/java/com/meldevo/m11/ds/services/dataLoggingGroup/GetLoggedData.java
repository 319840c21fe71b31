/*
 * Declares one public ObjectId constant, made of Group.kOid, a dot, and "8".
 */
package com.meldevo.m11.ds.services.dataLoggingGroup;

import com.meldevo.m11.arch.ObjectId;

public class GetLoggedData {
    private static final String kUniqueOid = "8";
    
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
