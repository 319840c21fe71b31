/*
 * Defines bypass state codes, where unknown is 1 rather than 0, plus the object id Group id plus
 * ".1".
 */
package com.meldevo.m11.ds.powersource.bypass;

import com.meldevo.m11.arch.ObjectId;

public class BypassState   
{
	public static final int kUnknown		= 1;	
	public static final int kNotInBypass	= 2;
	public static final int kInBypass		= 3;
	
	private static final String kUniqueOid			= "1";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );	
}
