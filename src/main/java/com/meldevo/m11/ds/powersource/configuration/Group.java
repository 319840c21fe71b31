package com.meldevo.m11.ds.powersource.configuration;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.1.6).
 */
public class Group
{
    private static final String kUniqueOid = "6";
    /**
     * Powersource Group id plus ".6"; MinimumReturnCapacity builds on it.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.powersource.Group.kOid + "." + kUniqueOid);
}
