/*
 * kOid is the outlets group's OID plus ".3", which is the ds group's OID followed by .5.1.5.5.3.
 */
package com.meldevo.m11.ds.events.flexEvents.powerSource.outlets;

import com.meldevo.m11.arch.ObjectId;

public class PCBEOutletTurningOff
{
    private static final String kUniqueOid = "3";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
