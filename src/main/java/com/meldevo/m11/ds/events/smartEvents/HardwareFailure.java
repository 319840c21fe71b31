/*
 * Pairs one event identifier, the group identifier plus ".5", with twelve integer qualifier codes
 * that mark which hardware failure the event carries.
 */
package com.meldevo.m11.ds.events.smartEvents;

import com.meldevo.m11.arch.ObjectId;

/**
 * The hardware failure related Smart-Ups events.
 */
public class HardwareFailure
{
    // Event qualifiers
    public static final int kBypassContactorFailed = 1;
    /**
     * Qualifier codes run in sequence from 1 to 12, with no gaps or repeats, so a new code would
     * take 13 to stay unique.
     */
    public static final int kBypassInternalFault = 2;
    public static final int kBypassRelayMalfunction = 3;
    public static final int kContactorStuckInBypass = 4;
    public static final int kContactorStuckInOnPosition = 5;
    public static final int kBasePowerSupplyFailure = 6;
    public static final int kBatteryChargerFailure = 7;
    public static final int kInverterFault = 8;
    public static final int kMainRelayMalfunction = 9;
    public static final int kBaseModuleFanFault = 10;
    public static final int kFanFailure = 11;
    public static final int kSystemLevelFanFault = 12;
    /**
     * Suffix 5 belongs to the identifier only and has no tie to qualifier value 5.
     */
    private static final String kUniqueOid = "5";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
