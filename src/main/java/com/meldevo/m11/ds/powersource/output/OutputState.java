/*
 * Gives the output state attribute's object ID, the group OID plus 1, and state codes 0 to 7:
 * unknown, online, on battery, smart boost, bypass, off, smart trim, overload.
 */
package com.meldevo.m11.ds.powersource.output;

public class OutputState
{
    // MIB attribute for Entry
    
    public static final int kUnknown = 0;
    public static final int kOnline = 1;
    public static final int kOnBattery = 2;
    public static final int kOnSmartBoost = 3;
    public static final int kBypass = 4;
    public static final int kOff = 5;
    public static final int kOnSmartTrim = 6;
    public static final int kOverload = 7;
    
    private static final String kUniqueOid = "1";
    
    public static final com.meldevo.m11.arch.ObjectId kOid = new com.meldevo.m11.arch.ObjectId( 
            Group.kOid + ".1" );
}
