package com.meldevo.m11.ds.events.flexEvents.environment;

import com.meldevo.m11.arch.ObjectId;

public class EnvironmentCommunicationEstablished
{
	/**
	 * Suffix "17"; environment ids 1 through 19 are all in use.
	 */
	private static final String kUniqueOid = "17";
	// int statusFlags
	//    kBypassed -> logged only
	//    will also raise an informational alarm
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
