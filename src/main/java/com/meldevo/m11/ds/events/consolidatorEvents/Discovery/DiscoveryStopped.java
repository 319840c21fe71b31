package com.meldevo.m11.ds.events.consolidatorEvents.Discovery;

import com.meldevo.m11.arch.ObjectId;

/**
 * DiscoveryStopped - Signals that a UPnP search has finished
 */
public class DiscoveryStopped
{
	/**
	 * Suffix "3" is the highest Discovery id; a new event takes "4".
	 */
	private static final String kUniqueOid = "3";
	// Contains nothing
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
