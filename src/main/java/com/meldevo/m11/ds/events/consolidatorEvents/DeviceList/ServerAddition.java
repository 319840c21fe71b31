package com.meldevo.m11.ds.events.consolidatorEvents.DeviceList;

import com.meldevo.m11.arch.ObjectId;

/**
 * ServerAddition - Tells whether a server was successfully added to the device list
 */
public class ServerAddition
{
	/**
	 * Appended after a dot to Group.kOid, giving Group.kOid followed by ".1"; must differ from
	 * ServerRemoval's "2".
	 */
	private static final String kUniqueOid = "1";
	// signal if new server was added
	public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);

	// reason if not
	public static final int kSuccess			= 1;		// server was added to list
	/**
	 * Every code except kSuccess and kCouldNotApplyProfile means the server was not added.
	 */
	public static final int kCouldNotConnect	= 2;		// Pinging failed or not available on port
	public static final int kAlreadyOnList		= 3;		// Server was already on device list
	public static final int kUnknownHost		= 4;		// Host name couldn't be resolved
	public static final int kCouldNotApplyProfile= 5;	// added, but couldn't apply profile
	public static final int kReachedNodeLimit	= 6;		// We already have maximum number of nodes on the list
	public static final int kAlreadyConnected	= 7;		// this node is already connected to all of the tcpServers
	public static final int kBadSecurity		= 8;	// We were unable to properly secure communication with the new server
}
