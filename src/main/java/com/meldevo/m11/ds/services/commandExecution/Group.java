package com.meldevo.m11.ds.services.commandExecution;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.3.2).
 */
public class Group
{
    private static final String kUniqueOid = "2";
    /**
     * Services Group id plus ".2".
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.services.Group.kOid + "." + kUniqueOid);
}
