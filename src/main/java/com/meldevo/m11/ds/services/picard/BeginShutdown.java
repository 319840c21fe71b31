package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

/**
 *
 * (Causes the ShutdownProcess to call FuseBroken when the shutdown is
 * completed. This assumes that the sequence occurs by calling the FuseBroken
 * property.)
 *
 */
public class BeginShutdown {
    private static final String kUniqueOid = "31";
    /**
     * Built from the picard group OID and ".31"; reusing 31 in this package would produce
     * duplicate OIDs.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
