/*
 * kOid is the application group's OID plus ".2", which is the ds group's OID followed by .5.2.2.2.
 */
package com.meldevo.m11.ds.events.internalEvents.application;

import com.meldevo.m11.arch.ObjectId;

public class OSPowerSuspend
{
    private static final String kUniqueOid = "2";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
