package com.meldevo.m11.ds.events.consolidatorEvents.PowerProfile;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.5.3.3).
 */
public class Group
{
    private static final String kUniqueOid = "3";
    /**
     * The parent name must be qualified, since a bare Group would mean this class.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.events.consolidatorEvents.Group.kOid + "." + kUniqueOid);
}
