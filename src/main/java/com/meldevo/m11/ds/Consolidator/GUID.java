/*
 * Builds a public ObjectId constant from Group.kOid followed by ".16".
 */
package com.meldevo.m11.ds.Consolidator;

import com.meldevo.m11.arch.ObjectId;

public class GUID
{    
    private static final String kUniqueOid = "16";
    public static final ObjectId kOid = new ObjectId(Group.kOid+"."+kUniqueOid);
}
