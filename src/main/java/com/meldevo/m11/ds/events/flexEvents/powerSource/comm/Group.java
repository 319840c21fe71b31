package com.meldevo.m11.ds.events.flexEvents.powerSource.comm;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.5.1.5.6).
 */
public class Group
{
    private static final String kUniqueOid = "6";
    /**
     * Fully qualified parent; the simple name Group would point back at this class.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.events.flexEvents.powerSource.Group.kOid + "." + kUniqueOid);
}
