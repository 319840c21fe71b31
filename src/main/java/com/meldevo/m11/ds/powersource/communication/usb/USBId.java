/*
 * Publishes the object id formed as the package's Group id followed by ".1".
 */
package com.meldevo.m11.ds.powersource.communication.usb;

import com.meldevo.m11.arch.ObjectId;

public class USBId
{
	private static final String kUniqueOid			= "1";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
