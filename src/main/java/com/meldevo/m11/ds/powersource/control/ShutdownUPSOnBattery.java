/*
 * Publishes one ObjectId constant, built from Group.kOid followed by ".15".
 */
package com.meldevo.m11.ds.powersource.control;

import com.meldevo.m11.arch.ObjectId;

public class ShutdownUPSOnBattery {
    private static final String kUniqueOid = "15";
    public static final ObjectId kOid = new ObjectId(Group.kOid + ".15");
}
