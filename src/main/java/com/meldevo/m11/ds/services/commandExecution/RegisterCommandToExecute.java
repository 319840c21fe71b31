/*
 * Declares a single public ObjectId constant, made of Group.kOid, a dot, and "3".
 */
package com.meldevo.m11.ds.services.commandExecution;

import com.meldevo.m11.arch.ObjectId;

public class RegisterCommandToExecute {
    private static final String kUniqueOid = "3";
    
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
