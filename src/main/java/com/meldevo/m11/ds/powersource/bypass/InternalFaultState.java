/*
 * Publishes the object id formed as the package's Group id followed by ".10".
 */
package com.meldevo.m11.ds.powersource.bypass;

import com.meldevo.m11.arch.ObjectId;

public class InternalFaultState   
{
	private static final String kUniqueOid			= "10";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
}
