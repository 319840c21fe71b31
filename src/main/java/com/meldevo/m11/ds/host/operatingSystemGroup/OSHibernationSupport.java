package com.meldevo.m11.ds.host.operatingSystemGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Mapping: Indicates whether OS hibernation is supported or not.
 */
public class OSHibernationSupport
{
    private static final String kUniqueOid = "3";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

    /**
     * These ints are values, not part of the OID, which only takes suffix "3".
     */
    public static final int kNotSupported = 0;
    public static final int kSupported = 1;
}
