/*
 * Publishes one fixed identifier, formed from the package's group identifier, a dot, and suffix 2.
 */
package com.meldevo.m11.ds.events.internalEvents.powerSource.operational;

import com.meldevo.m11.arch.ObjectId;

/**
 * The new power source data.
 */
public class NewPowerSourceData
{
    private static final String kUniqueOid = "2";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
