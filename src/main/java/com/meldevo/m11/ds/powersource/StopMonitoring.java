/*
 * Publishes one identifier: the power source group identifier, with a dot and suffix 1 appended.
 */
package com.meldevo.m11.ds.powersource;

import com.meldevo.m11.arch.ObjectId;

/**
 * Stop monitoring.
 */
public class StopMonitoring
{
    private static final String kUniqueOid = "1";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
