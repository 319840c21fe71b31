/*
 * Holds codes 1 and 2 for link status and the object id Group id plus ".1".
 */
package com.meldevo.m11.ds.powersource.communication;

import com.meldevo.m11.arch.ObjectId;

public class CommunicationStatus
{
	public static final int kEstablished	= 1;	
	public static final int kNotEstablished	= 2;
	
	private static final String kUniqueOid			= "1";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
