/*
 * Holds the object ID of the power source turn-off pending attribute, the group OID plus suffix 4.
 */
package com.meldevo.m11.ds.powersource.operatingStatus;

public class PowerSourceTurnOffPending
{
    // MIB attribute for Entry
    
    private static final String kUniqueOid = "4";

    public static final com.meldevo.m11.arch.ObjectId kOid = new com.meldevo.m11.arch.ObjectId( 
            Group.kOid + ".4" );
}
