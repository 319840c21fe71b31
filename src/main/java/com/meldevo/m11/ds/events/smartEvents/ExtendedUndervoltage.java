/*
 * Publishes a single identifier: the group identifier, a dot, then suffix 4.
 */
package com.meldevo.m11.ds.events.smartEvents;

import com.meldevo.m11.arch.ObjectId;

/**
 * Extended Undervoltage
 */
public class ExtendedUndervoltage
{
    private static final String kUniqueOid = "4";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
