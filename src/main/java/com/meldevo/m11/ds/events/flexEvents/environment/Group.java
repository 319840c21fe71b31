package com.meldevo.m11.ds.events.flexEvents.environment;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.5.1.6).
 */
public class Group
{
    private static final String kUniqueOid = "6";
    /**
     * Same suffix "6" as environment under ds, but on a different path.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.events.flexEvents.Group.kOid + "." + kUniqueOid);
}
