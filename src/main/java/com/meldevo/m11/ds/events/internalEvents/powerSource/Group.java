package com.meldevo.m11.ds.events.internalEvents.powerSource;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.5.2.3).
 */
public class Group
{
    private static final String kUniqueOid = "3";
    /**
     * Child of the internalEvents Group, not of the flexEvents powerSource Group.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.events.internalEvents.Group.kOid + "." + kUniqueOid);
}
