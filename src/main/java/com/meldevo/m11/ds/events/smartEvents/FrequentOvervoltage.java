/*
 * Publishes a single identifier: the group identifier, a dot, then suffix 1.
 */
package com.meldevo.m11.ds.events.smartEvents;

import com.meldevo.m11.arch.ObjectId;

/**
 * Frequent overvoltage.
 */
public class FrequentOvervoltage
{
    private static final String kUniqueOid = "1";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
