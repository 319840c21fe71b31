/*
 * Gives the internal temperature warning attribute's object ID, the group OID plus 2, and its
 * codes: 1 in range, 2 exceeded.
 */
package com.meldevo.m11.ds.powersource.operatingStatus;

public class InternalTemperatureWarningIndicator
{
    // MIB attribute for Entry

    public static final int kInternalTempInRange = 1;
    public static final int kInternalTempExceeded = 2;

    private static final String kUniqueOid = "2";

    public static final com.meldevo.m11.arch.ObjectId kOid = new com.meldevo.m11.arch.ObjectId( Group.kOid + ".2" );
}
