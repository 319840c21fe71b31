package com.meldevo.m11.ds.events.flexEvents.environment;

import com.meldevo.m11.arch.ObjectId;

public class EnvironmentNoCommunicationSinceLastReboot
{
	/**
	 * Suffix "19" is the highest environment id; a new event takes "20".
	 */
	private static final String kUniqueOid = "19";
	// int statusFlags
	//    kBypassed -> logged only
	// will also raise a warning alarm
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
