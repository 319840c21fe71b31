package com.meldevo.m11.ds.powersource.communication.serial;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.1.2.3).
 */
public class Group
{
    private static final String kUniqueOid = "3";
    /**
     * Communication Group id plus ".3", qualified since this class is Group.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.powersource.communication.Group.kOid + "." + kUniqueOid);
}
