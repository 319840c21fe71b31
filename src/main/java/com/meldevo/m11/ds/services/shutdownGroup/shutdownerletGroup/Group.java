package com.meldevo.m11.ds.services.shutdownGroup.shutdownerletGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.3.11.17).
 */
public class Group
{
    private static final String kUniqueOid = "17";
    /**
     * Hangs under the shutdown group, not services: shutdown OID plus ".17".
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.services.shutdownGroup.Group.kOid + "." + kUniqueOid);
}
