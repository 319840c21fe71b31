package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

/**
 *
 * (It returns the OS name of the agent.)
 *
 */
public class OSName {
    private static final String kUniqueOid = "25";
    /**
     * Built as the picard group OID plus ".25"; this suffix must stay distinct.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
