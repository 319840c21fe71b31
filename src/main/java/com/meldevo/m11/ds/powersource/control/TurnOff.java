/*
 * Publishes one ObjectId, built from Group.kOid followed by ".11", and the command string
 * "TurnOff".
 */
package com.meldevo.m11.ds.powersource.control;

import com.meldevo.m11.arch.ObjectId;

public class TurnOff {
    public static final String kTurnOffCommand = "TurnOff";
    private static final String kUniqueOid = "11";
    public static final ObjectId kOid = new ObjectId(Group.kOid + ".11");
}
