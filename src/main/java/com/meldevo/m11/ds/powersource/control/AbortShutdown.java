/*
 * Publishes one ObjectId constant, built from Group.kOid followed by ".14".
 */
package com.meldevo.m11.ds.powersource.control;

import com.meldevo.m11.arch.ObjectId;

public class AbortShutdown {
    private static final String kUniqueOid = "14";
    public static final ObjectId kOid = new ObjectId(Group.kOid + ".14");
}
