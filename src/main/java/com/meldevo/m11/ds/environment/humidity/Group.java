package com.meldevo.m11.ds.environment.humidity;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.6.5).
 */
public class Group
{
    private static final String kUniqueOid = "5";
    /**
     * Sibling environment groups use 4, 5 and 6, so keep this distinct.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.environment.Group.kOid + "." + kUniqueOid);
}
