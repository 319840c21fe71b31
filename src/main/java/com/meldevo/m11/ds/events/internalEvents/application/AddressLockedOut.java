/*
 * kOid is the application group's OID plus ".4", which is the ds group's OID followed by .5.2.2.4.
 */
package com.meldevo.m11.ds.events.internalEvents.application;

import com.meldevo.m11.arch.ObjectId;

public class AddressLockedOut
{
    private static final String kUniqueOid = "4";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
