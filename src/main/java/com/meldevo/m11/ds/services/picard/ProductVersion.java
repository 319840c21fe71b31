package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

/**
 *
 * The OID of this requirement <b>005</b>.
 *
 */
public class ProductVersion {
    private static final String kUniqueOid = "5";
    /**
     * Appends ".5" to the picard group OID; omaha's ProductVersion uses 5 under its own Group.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
