/*
 * Publishes the object id formed as the package's Group id followed by ".8".
 */
package com.meldevo.m11.ds.powersource.communication.tcpip;

import com.meldevo.m11.arch.ObjectId;

public class DataRequestPort
{
	private static final String kUniqueOid			= "8";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
