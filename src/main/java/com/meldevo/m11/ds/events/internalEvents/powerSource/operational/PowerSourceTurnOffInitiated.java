/*
 * Publishes one fixed identifier: the group identifier, a dot, then suffix 1, which is distinct
 * from its sibling's suffix 2.
 */
package com.meldevo.m11.ds.events.internalEvents.powerSource.operational;

import com.meldevo.m11.arch.ObjectId;

/**
 * Power source turn off initiated.
 */
public class PowerSourceTurnOffInitiated
{
    private static final String kUniqueOid = "1";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
