/*
 * Publishes one event identifier: the shutdown group identifier, extended by a dot and suffix 13.
 */
package com.meldevo.m11.ds.events.internalEvents.shutdown;

import com.meldevo.m11.arch.ObjectId;

/**
 * Device verified shutdown.
 */
public class DeviceVerifiedShutdown
{
    private static final String kUniqueOid = "13";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
