/*
 * Pairs the identifier (the group identifier plus ".1") with two status codes, 1 and 2. No code is
 * defined for zero.
 */
package com.meldevo.m11.ds.powersource.battery;

import com.meldevo.m11.arch.ObjectId;

public class BatteryChargeStatus
{
    public static final int kBatteryNormal = 1;
    public static final int kBatteryDischarged = 2;
    private static final String kUniqueOid = "1";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
