package com.meldevo.m11.ds.events.consolidatorEvents.PowerProfile;

import com.meldevo.m11.arch.ObjectId;

/**
 * ProfileApplied - signals whether a power profile was successfully applied.
 */
public class ProfileApplied
{
	/**
	 * Suffix "1"; ProfileProgress uses "2" in the same PowerProfile group.
	 */
	private static final String kUniqueOid = "1";
	// Server struct returned
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);

	// reason of error if not successful
	public static final int kSuccessful			= 1;
	/**
	 * Every code other than kSuccessful names why the profile was not applied.
	 */
	public static final int kFailed				= 2;
	public static final int kNoSuchServer		= 3;
	public static final int kNoMatchingProfile	= 4;
	public static final int kNoStoredProfile	= 5;
}
