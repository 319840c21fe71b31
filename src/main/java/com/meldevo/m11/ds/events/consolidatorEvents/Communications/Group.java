package com.meldevo.m11.ds.events.consolidatorEvents.Communications;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.5.3.5).
 */
public class Group
{
    private static final String kUniqueOid = "5";
    /**
     * Consolidator event groups use 1 through 5, so keep the suffixes distinct.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.events.consolidatorEvents.Group.kOid + "." + kUniqueOid);
}
