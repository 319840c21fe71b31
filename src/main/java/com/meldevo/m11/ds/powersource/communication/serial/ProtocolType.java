/*
 * Gives protocol codes 0 to 2, with zero meaning unknown, and the object id formed from Group id
 * plus ".3".
 */
package com.meldevo.m11.ds.powersource.communication.serial;

import com.meldevo.m11.arch.ObjectId;

public class ProtocolType
{
	public static final int kUnknown			= 0;	
	public static final int kUPSLink			= 1;
	public static final int kContactClosure		= 2;
	
	private static final String kUniqueOid			= "3";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
