package com.meldevo.m11.ds;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3).
 */
public class Group
{
    private static final String kUniqueOid = "3";
    /**
     * Top of the chain: it has no parent prefix, and the other ids build on it.
     */
    public static final ObjectId kOid = new ObjectId(kUniqueOid);
}
