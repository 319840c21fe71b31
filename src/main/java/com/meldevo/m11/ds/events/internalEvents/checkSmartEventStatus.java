/*
 * kOid hangs directly off the internalEvents group with ".6", giving the ds group's OID followed
 * by .5.2.6.
 */
package com.meldevo.m11.ds.events.internalEvents;

import com.meldevo.m11.arch.ObjectId;

public class checkSmartEventStatus
{
    private static final String kUniqueOid = "6";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
