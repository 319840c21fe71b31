package com.meldevo.m11.ds.host.directory;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.2.1).
 */
public class Group
{
    private static final String kUniqueOid = "1";
    /**
     * Host Group id with ".1", named in full to avoid a self-reference.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.host.Group.kOid + "." + kUniqueOid);
}
