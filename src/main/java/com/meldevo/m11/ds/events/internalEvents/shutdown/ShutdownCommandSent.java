/*
 * Publishes one event identifier, the group identifier plus ".12", which is fixed when the class
 * is first initialized.
 */
package com.meldevo.m11.ds.events.internalEvents.shutdown;

import com.meldevo.m11.arch.ObjectId;

/**
 * The shutdown command sent.
 */
public class ShutdownCommandSent
{
    private static final String kUniqueOid = "12";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
