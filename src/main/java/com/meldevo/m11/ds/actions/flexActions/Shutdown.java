/*
 * Builds a public ObjectId constant from Group.kOid followed by ".1".
 */
package com.meldevo.m11.ds.actions.flexActions;

import com.meldevo.m11.arch.ObjectId;

public class Shutdown
{
    private static final String kUniqueOid = "1";
    public static final ObjectId kOid = new ObjectId(Group.kOid+"."+kUniqueOid);
}
