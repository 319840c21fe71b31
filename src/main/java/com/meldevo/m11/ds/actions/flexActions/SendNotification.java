/*
 * Builds a public ObjectId constant from Group.kOid followed by ".3".
 */
package com.meldevo.m11.ds.actions.flexActions;

import com.meldevo.m11.arch.ObjectId;

public class SendNotification
{
    private static final String kUniqueOid = "3";
    public static final ObjectId kOid = new ObjectId(Group.kOid+"."+kUniqueOid);
}
