/*
 * Gives the outlet control attribute's object ID, the group OID plus 1, and its command codes: 0
 * off, 1 on, 2 reboot.
 */
package com.meldevo.m11.ds.powersource.outlets;

public class OutletControl
{
    // MIB attribute for Entry
    
    public static final int kOff = 0;
    public static final int kOn = 1;
    public static final int kReboot = 2;
    
    private static final String kUniqueOid = "1";
    public static final com.meldevo.m11.arch.ObjectId kOid
            = new com.meldevo.m11.arch.ObjectId( Group.kOid + ".1" );

}
