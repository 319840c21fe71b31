/*
 * Lists integer codes for why bypass is active, running from 1 to 5 with no zero code, and
 * publishes the object id Group id plus ".2".
 */
package com.meldevo.m11.ds.powersource.bypass;

import com.meldevo.m11.arch.ObjectId;

public class BypassReason   
{
	public static final int kNotInBypass		= 1;	
	public static final int kHardwareFailure	= 2;	
	public static final int kSwitchedBypass		= 3;	
	public static final int kSoftwareBypass		= 4;	
	public static final int kFailureBypass		= 5;	
	
	private static final String kUniqueOid			= "2";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
