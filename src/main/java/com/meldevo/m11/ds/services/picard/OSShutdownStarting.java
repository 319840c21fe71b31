package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

/**
 *
 * (This notify is posted to by the ShutdownProcess when a shutdown
 * begins.)
 *
 */
public class OSShutdownStarting {
    private static final String kUniqueOid = "19";
    /**
     * Appends ".19" to the picard group OID; the suffix must be unique in the package.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
