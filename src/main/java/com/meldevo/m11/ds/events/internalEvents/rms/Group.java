package com.meldevo.m11.ds.events.internalEvents.rms;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.5.2.4).
 */
public class Group
{
    private static final String kUniqueOid = "4";
    /**
     * Full parent name avoids the self-reference a bare Group would cause.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.events.internalEvents.Group.kOid + "." + kUniqueOid);
}
