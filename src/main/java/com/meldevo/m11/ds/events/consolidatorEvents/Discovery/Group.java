package com.meldevo.m11.ds.events.consolidatorEvents.Discovery;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.5.3.2).
 */
public class Group
{
    private static final String kUniqueOid = "2";
    /**
     * The parent is consolidatorEvents, not the ds Consolidator group at .3.8.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.events.consolidatorEvents.Group.kOid + "." + kUniqueOid);
}
