package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class BatteryCommunicationLost
{
	/**
	 * Suffix "6", one below the matching BatteryCommunicationEstablished id "7".
	 */
	private static final String kUniqueOid = "6";
	// int commsState
	//    kSuppressed -> Lost + (commswatchdog or brownout) -> logged only
	// will also raise a critical alarm
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
