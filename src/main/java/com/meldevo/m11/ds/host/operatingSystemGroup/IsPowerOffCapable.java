/*
 * Exposes one identifier: the operating system group identifier, followed by a dot and suffix 5.
 */
package com.meldevo.m11.ds.host.operatingSystemGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Is Power Off Capable OID
 */
public class IsPowerOffCapable
{
    private static final String kUniqueOid = "5";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
