package com.meldevo.m11.ds.events.consolidatorEvents.PowerProfile;

import com.meldevo.m11.arch.ObjectId;

/**
 * ProfileProgress - Signals that a profile is being applied and how far
 * along it is with 1 being the first step
 */
public class ProfileProgress
{
	/**
	 * Suffix "2"; progress steps in the payload count from 1, not 0.
	 */
	private static final String kUniqueOid = "2";
	// Data structure containing the progress - see ServerProfileStatus
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
