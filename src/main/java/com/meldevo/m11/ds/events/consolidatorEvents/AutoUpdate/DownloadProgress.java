/*
 * kOid is the AutoUpdate group's OID plus ".3", which is the ds group's OID followed by .5.3.4.3.
 */
package com.meldevo.m11.ds.events.consolidatorEvents.AutoUpdate;

import com.meldevo.m11.arch.ObjectId;

public class DownloadProgress
{
    private static final String kUniqueOid = "3";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
