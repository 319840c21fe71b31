/*
 * Exposes one identifier: the battery group identifier, a dot, then suffix 7.
 */
package com.meldevo.m11.ds.powersource.battery;

import com.meldevo.m11.arch.ObjectId;

public class NumberOfBatteries
{
    private static final String kUniqueOid = "7";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
