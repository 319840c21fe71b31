package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.4.2).
 */
public class Group
{
    private static final String kUniqueOid = "2";
    /**
     * The parent reference is qualified, since a bare Group resolves to this class.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.arch.Group.kOid + "." + kUniqueOid);
}
