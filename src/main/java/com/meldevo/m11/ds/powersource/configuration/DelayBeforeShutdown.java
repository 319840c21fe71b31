/*
 * Publishes the object id formed as the package's Group id followed by ".16".
 */
package com.meldevo.m11.ds.powersource.configuration;

import com.meldevo.m11.arch.ObjectId;

public class DelayBeforeShutdown
{
	private static final String kUniqueOid			= "16";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
