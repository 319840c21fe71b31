/*
 * Defines integer codes for why an input line failed, from 0 for no transfers to 8 for a breaker
 * trip, plus the attribute's object ID.
 */
package com.meldevo.m11.ds.powersource.input;

public class InputLineFailCause
{
    // MIB attribute for Entry
    

    // Enumeration for: InputLineFailCause
    public static final int kNoTransfers = 0;
    public static final int kLowLineVoltage = 1;
    public static final int kHighLineVoltage = 2;
    public static final int kLineRateOfChange = 3;
    public static final int kTurboTrip = 4;
    public static final int kTestCommanded = 5;
    public static final int kGracefulShutdown = 6;
    public static final int kInputFrequencyRange = 7;
    public static final int kBreakerTrip = 8;
    
    private static final String kUniqueOid = "6";
    
    /**
     * The object ID is the group OID with suffix 6 appended, matching kUniqueOid, so keep both
     * equal when renumbering.
     */
    public static final com.meldevo.m11.arch.ObjectId kOid = new com.meldevo.m11.arch.ObjectId( 
            Group.kOid + ".6" );
}
