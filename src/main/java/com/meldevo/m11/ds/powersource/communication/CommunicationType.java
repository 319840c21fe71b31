/*
 * Lists link type codes from kUnknown at 0 through serial contact closure at 4, and publishes the
 * object id Group id plus ".2".
 */
package com.meldevo.m11.ds.powersource.communication;

import com.meldevo.m11.arch.ObjectId;

public class CommunicationType
{
	public static final int kUnknown				= 0;	
	public static final int kSerialUpsLink			= 1;
	public static final int kTCPIP					= 2;
	public static final int kUSB					= 3;
	public static final int kSerialContactClosure	= 4;
	
	private static final String kUniqueOid			= "2";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
