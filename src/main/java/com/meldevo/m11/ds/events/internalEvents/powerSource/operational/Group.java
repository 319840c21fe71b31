package com.meldevo.m11.ds.events.internalEvents.powerSource.operational;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.5.2.3.1).
 */
public class Group
{
    private static final String kUniqueOid = "1";
    /**
     * Parent is the internalEvents.powerSource Group, giving its id plus ".1".
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.events.internalEvents.powerSource.Group.kOid + "." + kUniqueOid);
}
