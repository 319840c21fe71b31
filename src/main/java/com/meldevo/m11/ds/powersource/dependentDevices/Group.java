package com.meldevo.m11.ds.powersource.dependentDevices;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.1.8).
 */
public class Group
{
    private static final String kUniqueOid = "8";
    /**
     * Powersource Group id plus ".8".
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.powersource.Group.kOid + "." + kUniqueOid);
}
