package com.meldevo.m11.ds.powersource.battery;

import com.meldevo.m11.arch.ObjectId;

/**
 * Event: Indicates that the associated battery has been reconnected.
 */
public class BatteryReconnected
{
    private static final String kUniqueOid = "15";
    /**
     * Appends ".15", distinct from BatteryDisconnected's ".11", so the two events differ.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
