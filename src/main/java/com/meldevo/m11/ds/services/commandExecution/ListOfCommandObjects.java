/*
 * Declares one public ObjectId constant, made of Group.kOid, a dot, and "1".
 */
package com.meldevo.m11.ds.services.commandExecution;

import com.meldevo.m11.arch.ObjectId;

public class ListOfCommandObjects {
    private static final String kUniqueOid = "1";
    
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
