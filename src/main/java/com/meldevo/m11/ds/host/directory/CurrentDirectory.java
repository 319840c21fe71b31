/*
 * Exposes one identifier: the group identifier, a dot, then suffix 1.
 */
package com.meldevo.m11.ds.host.directory;

import com.meldevo.m11.arch.ObjectId;

public class CurrentDirectory
{
    private static final String kUniqueOid = "1";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
