/*
 * Publishes four int fault states numbered 0 to 3 and the ObjectId Group.kOid plus ".26".
 */
package com.meldevo.m11.ds.environment.contacts;

import com.meldevo.m11.arch.ObjectId;

public class ContactFaults
{
    private static final String kUniqueOid = "26";
    public static final int kUnknown = 0;
    /**
     * Here kNormal is 1 and kAlarm is 2.
     */
    public static final int kNormal = 1;
    public static final int kAlarm = 2;
    public static final int kDisabled = 3;
    public static final ObjectId kOid = new ObjectId(Group.kOid+"."+kUniqueOid);
}
