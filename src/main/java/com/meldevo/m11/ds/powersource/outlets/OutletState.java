/*
 * Holds the object ID of the outlet state attribute, the group OID plus suffix 2.
 */
package com.meldevo.m11.ds.powersource.outlets;

public class OutletState
{
    // MIB attribute for Entry
    
    private static final String kUniqueOid = "2";
    public static final com.meldevo.m11.arch.ObjectId kOid
            = new com.meldevo.m11.arch.ObjectId( Group.kOid + ".2" );

}
