package com.meldevo.m11.ds.events.consolidatorEvents.DeviceList;

import com.meldevo.m11.arch.ObjectId;

/**
 * ServerRemoval - Tells whether a server was successfully removed from the device list
 */
public class ServerRemoval
{
	/**
	 * Id becomes Group.kOid followed by ".2"; must not collide with ServerAddition's "1" in this
	 * group.
	 */
	private static final String kUniqueOid = "2";
	// signal if new server was removed
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);

	// server data structure returned, reason if not
	public static final int kSuccess			= 1;		// server was removed from list
	public static final int kFailure			= 2;		// Internal error occurred during removal
	public static final int kWasNotOnList		= 3;		// Server wasn't on device list
	/**
	 * Must keep a value distinct from kWasNotOnList.
	 */
	public static final int kUnknownHost		= 4;		// The host wasn't found on the device list to be removed.
}
