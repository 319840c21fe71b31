/*
 * Builds a public ObjectId constant from Group.kOid followed by ".15".
 */
package com.meldevo.m11.ds.Consolidator;

import com.meldevo.m11.arch.ObjectId;

public class DevBuild
{
    private static final String kUniqueOid = "15";
    public static final ObjectId kOid = new ObjectId(Group.kOid+"."+kUniqueOid);
}
