/*
 * Publishes the object id formed as the package's Group id followed by ".17".
 */
package com.meldevo.m11.ds.powersource.configuration;

import com.meldevo.m11.arch.ObjectId;

public class DelayBeforeStartup
{
	private static final String kUniqueOid			= "17";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
