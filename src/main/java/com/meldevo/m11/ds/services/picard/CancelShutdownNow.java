package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

/**
 *
 * Abort the pending shutdown process.  It will return an item not found exception if 
 * there is not an active ShutdownNow request.
 *
 */
public class CancelShutdownNow {
    private static final String kUniqueOid = "20";
    /**
     * Appends ".20" to the picard group OID; this suffix must be unique within the package.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
