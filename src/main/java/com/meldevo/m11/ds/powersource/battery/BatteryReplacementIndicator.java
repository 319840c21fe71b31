/*
 * Pairs the identifier (the group identifier plus ".6") with two plain integer codes.
 */
package com.meldevo.m11.ds.powersource.battery;

import com.meldevo.m11.arch.ObjectId;

/**
 * Indicates whether the battery needs replacement.
 */
public class BatteryReplacementIndicator
{
    /**
     * The codes are 1 and 2, not 0 and 1, and nothing in their type links them to kOid.
     */
    public static final int kBatteryDoesNotNeedReplacement = 1;
    public static final int kBatteryNeedsReplacement = 2;
    private static final String kUniqueOid = "6";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
