package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

/**
 *
 * (The value associates Table Display Types and Date Log Tables.)
 *
 */
public class DataLogDisplayList {
    private static final String kUniqueOid = "6";
    /**
     * The picard group OID plus ".6"; keep this suffix distinct within the package.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
