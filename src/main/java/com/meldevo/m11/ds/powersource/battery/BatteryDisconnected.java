package com.meldevo.m11.ds.powersource.battery;

import com.meldevo.m11.arch.ObjectId;

/**
 * Event: Indicates that the associated battery has been disconnected.
 */
public class BatteryDisconnected
{
    private static final String kUniqueOid = "11";
    /**
     * Appends ".11"; BatteryReconnected, the opposite event, uses ".15".
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
