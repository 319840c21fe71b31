package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class BatteryCommunicationEstablished
{
	/**
	 * Suffix "7"; BatteryCommunicationLost, its counterpart, uses "6".
	 */
	private static final String kUniqueOid = "7";
	// int commsState
	//    kBypassed -> logged only
	// will also raise an ok alarm
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
