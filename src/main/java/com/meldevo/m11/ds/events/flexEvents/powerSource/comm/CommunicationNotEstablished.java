/*
 * kOid is the comm group's OID plus ".8", since suffixes within a group need not run
 * consecutively.
 */
package com.meldevo.m11.ds.events.flexEvents.powerSource.comm;

import com.meldevo.m11.arch.ObjectId;

public class CommunicationNotEstablished
{
    private static final String kUniqueOid = "8";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
