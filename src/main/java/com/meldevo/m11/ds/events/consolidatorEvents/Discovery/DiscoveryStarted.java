package com.meldevo.m11.ds.events.consolidatorEvents.Discovery;

import com.meldevo.m11.arch.ObjectId;

/**
 * DiscoveryStarted - Signals that a UPnP search was initiated.
 */
public class DiscoveryStarted
{
	/**
	 * Suffix "2"; paired with DiscoveryStopped "3", which marks the search's end.
	 */
	private static final String kUniqueOid = "2";
	// Contains nothing
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
