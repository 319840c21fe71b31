/*
 * Builds a public ObjectId constant by appending ".2" to this package's Group.kOid.
 */
package com.meldevo.m11.ds.actions.flexActions;

import com.meldevo.m11.arch.ObjectId;

public class ExecuteCommandFile
{
    private static final String kUniqueOid = "2";
    public static final ObjectId kOid = new ObjectId(Group.kOid+"."+kUniqueOid);
}
