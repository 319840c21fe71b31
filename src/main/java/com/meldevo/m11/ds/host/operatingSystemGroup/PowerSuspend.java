/*
 * Exposes one identifier: the group identifier, a dot, then suffix 2.
 */
package com.meldevo.m11.ds.host.operatingSystemGroup;

import com.meldevo.m11.arch.ObjectId;

public class PowerSuspend
{
    private static final String kUniqueOid = "2";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
