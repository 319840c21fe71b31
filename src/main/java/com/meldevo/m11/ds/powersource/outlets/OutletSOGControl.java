/*
 * Gives the OutletSOGControl attribute's object ID, the group OID plus 8, and codes: 0 increment,
 * 1 decrement, 2 set.
 */
package com.meldevo.m11.ds.powersource.outlets;

public class OutletSOGControl
{
    // MIB attribute for Entry
    
    public static final int kIncrement = 0;
    public static final int kDecrement = 1;
    public static final int kSet = 2;
    
    private static final String kUniqueOid = "8";
    public static final com.meldevo.m11.arch.ObjectId kOid
            = new com.meldevo.m11.arch.ObjectId( Group.kOid + ".8" );

}
