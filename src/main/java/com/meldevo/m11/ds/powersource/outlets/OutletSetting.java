/*
 * Holds the object ID of the outlet setting attribute, the group OID plus suffix 26.
 */
package com.meldevo.m11.ds.powersource.outlets;

public class OutletSetting
{
    // MIB attribute for Entry
    
    private static final String kUniqueOid = "26";
    public static final com.meldevo.m11.arch.ObjectId kOid
            = new com.meldevo.m11.arch.ObjectId( Group.kOid + ".26" );

}
