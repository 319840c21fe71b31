/*
 * Defines one humidity probe's object id: the humidity group's id with ".1" appended.
 */
package com.meldevo.m11.ds.environment.humidity;

import com.meldevo.m11.arch.ObjectId;

public class HumidityProbe1
{
    private static final String kUniqueOid = "1";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
