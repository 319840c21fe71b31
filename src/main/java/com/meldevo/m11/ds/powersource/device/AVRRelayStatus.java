/*
 * Publishes one ObjectId constant, built from Group.kOid followed by ".28".
 */
package com.meldevo.m11.ds.powersource.device;

import com.meldevo.m11.arch.ObjectId;

public class AVRRelayStatus {

    private static final String kUniqueOid = "28";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
