package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

/**
 *
 * (This notify is posted to by the UPS Service when it goes into a low battery
 * state.)
 *
 */
public class LowBatteryNotify {
    private static final String kUniqueOid = "33";
    /**
     * Resolves to the picard Group in this package, so its OID plus ".33".
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
