/*
 * Publishes a single identifier: the group identifier, followed by a dot and suffix 6.
 */
package com.meldevo.m11.ds.events.smartEvents;

import com.meldevo.m11.arch.ObjectId;

public class SmartSelfTestFailed
{
    private static final String kUniqueOid = "6";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." +  kUniqueOid);
}
