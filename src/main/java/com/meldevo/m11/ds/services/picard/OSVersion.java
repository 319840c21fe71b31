package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

/**
 *
 * (It returns the OS version of the agent.)
 *
 */
public class OSVersion {
    private static final String kUniqueOid = "26";
    /**
     * The picard group OID plus ".26"; reusing 26 here would make two OIDs collide.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
