/*
 * Pairs the identifier (the group identifier plus ".19") with three state codes, numbered 0 to 2.
 */
package com.meldevo.m11.ds.powersource.battery;

import com.meldevo.m11.arch.ObjectId;

public class LowRuntimeState
{
    /**
     * These codes start at zero, unlike the battery status codes, which start at 1.
     */
    public static final int kSufficientRuntimeAvailable = 0;
    public static final int kInsufficientRuntimeAvailable = 1;
    public static final int kLowRuntimeRemaining = 2;
    private static final String kUniqueOid = "19";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
