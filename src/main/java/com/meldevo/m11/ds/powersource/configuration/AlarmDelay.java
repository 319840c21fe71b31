/*
 * Lists alarm setting codes 1 to 5, with no code at zero, and publishes the object id Group id
 * plus ".5".
 */
package com.meldevo.m11.ds.powersource.configuration;

import com.meldevo.m11.arch.ObjectId;

public class AlarmDelay
{
	public static final int kDisabled = 1;	
	public static final int kEnabled = 2;
	public static final int kMuted = 3;	
	public static final int kLowBattery = 4;	
	public static final int kDelayed = 5;	

	
	private static final String kUniqueOid			= "5";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
