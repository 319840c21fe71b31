/*
 * Declares one public ObjectId constant, made of Group.kOid, a dot, and "7".
 */
package com.meldevo.m11.ds.services.dataLoggingGroup;

import com.meldevo.m11.arch.ObjectId;

public class EraseLogFile {
    private static final String kUniqueOid = "7";
    
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
