/*
 * kOid is the flexEvents shutdown group's OID plus ".2", which is the ds group's OID followed by
 * .5.1.4.2.
 */
package com.meldevo.m11.ds.events.flexEvents.shutdown;

import com.meldevo.m11.arch.ObjectId;

public class AdministrativeShutdown
{
    private static final String kUniqueOid = "2";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
