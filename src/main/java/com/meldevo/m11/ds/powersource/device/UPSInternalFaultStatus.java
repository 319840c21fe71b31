/*
 * Publishes one ObjectId constant, built from Group.kOid followed by ".29".
 */
package com.meldevo.m11.ds.powersource.device;

import com.meldevo.m11.arch.ObjectId;

public class UPSInternalFaultStatus {
    private static final String kUniqueOid = "29";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
