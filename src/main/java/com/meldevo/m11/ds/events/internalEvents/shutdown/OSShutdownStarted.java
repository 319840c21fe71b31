/*
 * Publishes one event identifier: the group identifier, extended by a dot and suffix 11. Its
 * siblings use suffixes 12 and 13.
 */
package com.meldevo.m11.ds.events.internalEvents.shutdown;

import com.meldevo.m11.arch.ObjectId;

/**
 * The OS shutdown started.
 */
public class OSShutdownStarted
{
    private static final String kUniqueOid = "11";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
