/*
 * kOid appends the string "10" as a single component, giving the ds group's OID followed by
 * .5.2.2.10.
 */
package com.meldevo.m11.ds.events.internalEvents.application;

import com.meldevo.m11.arch.ObjectId;

public class LogUserLoggedIn
{
    private static final String kUniqueOid = "10";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
