/*
 * Exposes one identifier: the group identifier, a dot, then suffix 30.
 */
package com.meldevo.m11.ds.powersource.battery;

import com.meldevo.m11.arch.ObjectId;

public class EnergyUsage
{
    private static final String kUniqueOid = "30";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
