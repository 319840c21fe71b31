package com.meldevo.m11.ds.powersource.battery;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.1.4).
 */
public class Group
{
    private static final String kUniqueOid = "4";
    /**
     * Powersource Group id plus ".4"; the suffix must stay unique among siblings.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.powersource.Group.kOid + "." + kUniqueOid);
}
