/*
 * Builds a public ObjectId constant from Group.kOid followed by ".11".
 */
package com.meldevo.m11.ds.Consolidator;

import com.meldevo.m11.arch.ObjectId;

public class OSDescription
{
    private static final String kUniqueOid = "11";
    public static final ObjectId kOid = new ObjectId(Group.kOid+"."+kUniqueOid);
}
