/*
 * Publishes three int contact positions and the ObjectId Group.kOid plus ".25".
 */
package com.meldevo.m11.ds.environment.contacts;

import com.meldevo.m11.arch.ObjectId;

public class ContactPositions
{
    public static final int kUnknown = 0;
    /**
     * ContactPositionsRegisterData sets a contact's bit only for kAlarm (1) and reads a clear bit
     * back as kNormal.
     */
    public static final int kAlarm = 1;
    public static final int kNormal = 2;
    
    private static final String kUniqueOid = "25";
    public static final ObjectId kOid = new ObjectId(Group.kOid+"."+kUniqueOid);   
}
