package com.meldevo.m11.ds.Consolidator.SmartEvents;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.8.1).
 */
public class Group
{
    private static final String kUniqueOid = "1";
    /**
     * Chains through the Consolidator id, so changing "8" there moves this too.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.Consolidator.Group.kOid + "." + kUniqueOid);
}
