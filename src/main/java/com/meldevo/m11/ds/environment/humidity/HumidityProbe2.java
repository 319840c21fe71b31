/*
 * Defines one humidity probe's object id: the humidity group's id with ".2" appended.
 */
package com.meldevo.m11.ds.environment.humidity;

import com.meldevo.m11.arch.ObjectId;

public class HumidityProbe2
{
    private static final String kUniqueOid = "2";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
