/*
 * Holds the object ID of the shutdown outlets attribute, formed as the group OID plus suffix 2.
 */
package com.meldevo.m11.ds.powersource.microlink;

public class ShutdownOutlets
{
    //MIB attribute for Entry

    
    private static final String kUniqueOid = "2";
    public static final com.meldevo.m11.arch.ObjectId kOid = new com.meldevo.m11.arch.ObjectId( 
                    Group.kOid + ".2" );

}
