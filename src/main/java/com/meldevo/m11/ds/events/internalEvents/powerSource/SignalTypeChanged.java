/*
 * kOid is the internalEvents powerSource group's OID plus ".2", which is the ds group's OID
 * followed by .5.2.3.2.
 */
package com.meldevo.m11.ds.events.internalEvents.powerSource;

import com.meldevo.m11.arch.ObjectId;

public class SignalTypeChanged
{
    private static final String kUniqueOid = "2";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
