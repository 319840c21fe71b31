package com.meldevo.m11.ds.services.shutdownGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.3.11).
 */
public class Group
{
    private static final String kUniqueOid = "11";
    /**
     * Parent services group OID followed by ".11", matching .3.3.11 above.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.services.Group.kOid + "." + kUniqueOid);
}
