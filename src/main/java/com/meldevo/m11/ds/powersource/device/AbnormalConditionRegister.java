/*
 * Publishes one ObjectId, built from Group.kOid followed by ".12", and three suffix strings, ".1"
 * to ".3", in the same dot-prefixed form used to build kOid.
 */
package com.meldevo.m11.ds.powersource.device;

import com.meldevo.m11.arch.ObjectId;

public class AbnormalConditionRegister {
    private static final String kUniqueOid = "12";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

    public static final String kGeneralError = ".1";
    public static final String kBatterySystemError = ".2";
    public static final String kPowerSystemError = ".3";
}
