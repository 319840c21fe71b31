/*
 * Exposes one identifier, built as the group identifier, a dot, and suffix 5.
 */
package com.meldevo.m11.ds.events.internalEvents.rms;

import com.meldevo.m11.arch.ObjectId;

public class GetRegistrationStop
{
    private static final String kUniqueOid = "5";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
