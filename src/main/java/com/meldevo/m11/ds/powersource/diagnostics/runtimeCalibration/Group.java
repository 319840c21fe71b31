package com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.1.10.1).
 */
public class Group
{
    private static final String kUniqueOid = "1";
    /**
     * Diagnostics Group id with ".1".
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.powersource.diagnostics.Group.kOid + "." + kUniqueOid);
}
