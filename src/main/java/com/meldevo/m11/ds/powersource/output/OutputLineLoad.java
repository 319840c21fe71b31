/*
 * Holds the object ID of the output line load attribute, the group OID plus suffix 8.
 */
package com.meldevo.m11.ds.powersource.output;

public class OutputLineLoad
{
    // MIB attribute for Entry
    
    private static final String kUniqueOid = "8";

    public static final com.meldevo.m11.arch.ObjectId kOid = new com.meldevo.m11.arch.ObjectId( 
            Group.kOid + ".8" );
}
