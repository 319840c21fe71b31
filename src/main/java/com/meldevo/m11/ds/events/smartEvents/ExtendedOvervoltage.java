/*
 * Publishes a single identifier: the group identifier, a dot, then suffix 3.
 */
package com.meldevo.m11.ds.events.smartEvents;

import com.meldevo.m11.arch.ObjectId;

/**
 * Extended overvoltage.
 */
public class ExtendedOvervoltage
{
    private static final String kUniqueOid = "3";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
