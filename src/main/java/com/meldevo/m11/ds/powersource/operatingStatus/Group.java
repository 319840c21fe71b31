package com.meldevo.m11.ds.powersource.operatingStatus;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.1.15).
 */
public class Group
{
    private static final String kUniqueOid = "15";
    /**
     * ".15" under powersource; MinimumReturnCapacity's ".15" sits one level deeper, so they do not
     * clash.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.powersource.Group.kOid + "." + kUniqueOid);
}
