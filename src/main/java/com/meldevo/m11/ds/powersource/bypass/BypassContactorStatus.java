/*
 * Holds the integer codes for a bypass contactor's status, from kUnknown at 0 to 4, and the object
 * id formed as the package's Group id followed by ".3".
 */
package com.meldevo.m11.ds.powersource.bypass;

import com.meldevo.m11.arch.ObjectId;

public class BypassContactorStatus   
{
	public static final int kUnknown					= 0;	
	public static final int kContactorNormal			= 1;	
	public static final int kContactorFailed			= 2;	
	public static final int kContactorStuckInBypass		= 3;	
	public static final int kContactorStuckInOnPosition	= 4;	
	
	private static final String kUniqueOid			= "3";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
