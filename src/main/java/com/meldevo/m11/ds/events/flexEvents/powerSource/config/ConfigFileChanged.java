/*
 * kOid is the config group's OID plus ".1", which is the ds group's OID followed by .5.1.5.3.1.
 */
package com.meldevo.m11.ds.events.flexEvents.powerSource.config;

import com.meldevo.m11.arch.ObjectId;

public class ConfigFileChanged
{
    private static final String kUniqueOid = "1";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
