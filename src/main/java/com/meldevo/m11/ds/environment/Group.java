package com.meldevo.m11.ds.environment;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.6).
 */
public class Group
{
    private static final String kUniqueOid = "6";
    /**
     * Renumbering this suffix shifts every environment probe id below it.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.Group.kOid + "." + kUniqueOid);
}
