/*
 * Publishes the ObjectId Group.kOid plus ".2" together with four int status codes.
 */
package com.meldevo.m11.ds.environment;

import com.meldevo.m11.arch.ObjectId;

public class EnvironmentCommunicationStatus
{
    /**
     * The status codes are distinct ints running from 0 to 3.
     */
    public static final int kUnknown = 0;
    public static final int kNoCommSinceLastReboot = 1;
    public static final int kCommEstablished = 2;
    public static final int kCommLost = 3;
    
	private static final String kUniqueOid = "2";
	public static final ObjectId kOid = new ObjectId(Group.kOid+"."+kUniqueOid);
}
