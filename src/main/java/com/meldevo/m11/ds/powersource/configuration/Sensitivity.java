/*
 * Lists sensitivity codes from kLow at 0 to kAutomatic at 3, and publishes the object id Group id
 * plus ".7".
 */
package com.meldevo.m11.ds.powersource.configuration;

import com.meldevo.m11.arch.ObjectId;

public class Sensitivity
{
	public static final int kLow		= 0;	
	public static final int kMedium		= 1;	
	public static final int kHigh		= 2;	
	public static final int kAutomatic	= 3;	
	
	private static final String kUniqueOid			= "7";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
