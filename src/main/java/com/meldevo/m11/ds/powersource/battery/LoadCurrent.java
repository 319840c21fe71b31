/*
 * Exposes one identifier: the group identifier, a dot, then suffix 25.
 */
package com.meldevo.m11.ds.powersource.battery;

import com.meldevo.m11.arch.ObjectId;

public class LoadCurrent
{
    private static final String kUniqueOid = "25";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
