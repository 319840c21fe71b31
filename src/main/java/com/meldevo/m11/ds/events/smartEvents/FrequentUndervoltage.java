/*
 * Publishes a single identifier: the group identifier, a dot, then suffix 2.
 */
package com.meldevo.m11.ds.events.smartEvents;

import com.meldevo.m11.arch.ObjectId;

/**
 * Frequent undervoltage.
 */
public class FrequentUndervoltage
{
    private static final String kUniqueOid = "2";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
