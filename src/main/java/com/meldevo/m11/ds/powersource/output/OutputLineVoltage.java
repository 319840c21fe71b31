/*
 * Holds the object ID of the output line voltage attribute, the group OID plus suffix 3.
 */
package com.meldevo.m11.ds.powersource.output;

public class OutputLineVoltage
{
    // MIB attribute for Entry
    
    private static final String kUniqueOid = "3";
    public static final com.meldevo.m11.arch.ObjectId kOid = new com.meldevo.m11.arch.ObjectId( 
            Group.kOid + ".3" );
}
