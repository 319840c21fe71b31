/*
 * Gives the outlet turn-off delay attribute's object ID, the group OID plus 5, and adjustment
 * codes: 0 to 3 step by 1 or 10, 4 sets outright.
 */
package com.meldevo.m11.ds.powersource.outlets;

public class OutletTurnOffDelay
{
    // MIB attribute for Entry
    
    public static final int kIncrementBy1 = 0;
    public static final int kDecrementBy1 = 1;
    public static final int kIncrementBy10 = 2;
    public static final int kDecrementBy10 = 3;
    public static final int kSet = 4;
    
    private static final String kUniqueOid = "5";
    public static final com.meldevo.m11.arch.ObjectId kOid
            = new com.meldevo.m11.arch.ObjectId( Group.kOid + ".5" );

}
