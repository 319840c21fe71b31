package com.meldevo.m11.ds.events.consolidatorEvents.Discovery;

import com.meldevo.m11.arch.ObjectId;

/**
 * DeviceFound - Signals that a device was found during discovery
 */
public class DeviceFound
{
	/**
	 * Suffix "1" gives Group.kOid followed by ".1"; Discovery events use 1 to 3.
	 */
	private static final String kUniqueOid = "1";
	// Data structure contails the name, address, device type etc..
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);
}
