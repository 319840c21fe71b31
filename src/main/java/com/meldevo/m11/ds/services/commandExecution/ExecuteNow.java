/*
 * Declares one public ObjectId constant, made of Group.kOid, a dot, and "7".
 */
package com.meldevo.m11.ds.services.commandExecution;

import com.meldevo.m11.arch.ObjectId;

public class ExecuteNow {
    private static final String kUniqueOid = "7";
    
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
