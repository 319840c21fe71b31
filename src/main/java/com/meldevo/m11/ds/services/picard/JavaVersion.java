package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

/**
 *
 * (It returns the java version of the agent.)
 *
 */
public class JavaVersion {
    private static final String kUniqueOid = "30";
    /**
     * Appends ".30" to the picard group OID; the suffix must be unique within the package.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
