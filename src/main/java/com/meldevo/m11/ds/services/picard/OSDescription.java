package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

/**
 *
 * (This property is a string that identifies the Operating System The PICARD
 * is running under. This is used for the version manager.)
 *
 */
public class OSDescription {
    private static final String kUniqueOid = "7";
    /**
     * The picard group OID plus ".7"; no sibling class in picard may reuse 7.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
