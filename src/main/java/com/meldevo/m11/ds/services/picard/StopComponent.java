/*
 * Publishes one ObjectId, made by appending ".32" to Group.kOid, as this class's OID.
 */
package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

public class StopComponent {
    private static final String kUniqueOid = "32";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
