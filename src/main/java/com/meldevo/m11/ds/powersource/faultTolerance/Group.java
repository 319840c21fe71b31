package com.meldevo.m11.ds.powersource.faultTolerance;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.1.11).
 */
public class Group
{
    private static final String kUniqueOid = "11";
    /**
     * Powersource Group id plus ".11".
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.powersource.Group.kOid + "." + kUniqueOid);
}
