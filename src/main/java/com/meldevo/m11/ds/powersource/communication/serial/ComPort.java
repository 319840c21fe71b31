/*
 * Publishes the object id formed as the package's Group id followed by ".2".
 */
package com.meldevo.m11.ds.powersource.communication.serial;

import com.meldevo.m11.arch.ObjectId;

public class ComPort
{
	private static final String kUniqueOid			= "2";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
