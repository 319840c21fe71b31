/*
 * Lists battery test schedule codes from kNever at 0 to 3, and publishes the object id formed from
 * Group id plus ".11".
 */
package com.meldevo.m11.ds.powersource.configuration;

import com.meldevo.m11.arch.ObjectId;

public class AutomaticBatteryTest
{
	public static final int kNever		= 0;	
	public static final int kAtStartup	= 1;
	public static final int kWeekly		= 2;	
	public static final int kBiWeekly	= 3;
	
	private static final String kUniqueOid			= "11";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
