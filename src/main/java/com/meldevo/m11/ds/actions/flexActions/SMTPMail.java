/*
 * Builds a public ObjectId constant from Group.kOid followed by ".5".
 */
package com.meldevo.m11.ds.actions.flexActions;

import com.meldevo.m11.arch.ObjectId;

public class SMTPMail
{
    private static final String kUniqueOid = "5";
    public static final ObjectId kOid = new ObjectId(Group.kOid+"."+kUniqueOid);
}
