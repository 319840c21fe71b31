package com.meldevo.m11.ds.services.omaha;

import com.meldevo.m11.arch.ObjectId;

/**
 * The OID of this requirement <b>003</b>.</p>
 * 
 * (The value of this requirement identifies the Event Actions that are
 * configured for the Flex Event.)
 */
public class FlexEventActionList {
	private static final String 	kUniqueOid		= "3";
	/**
	 * Suffix "3" is also used in picard, but each resolves against its own package's Group.
	 */
	public static final ObjectId	kOid			= new ObjectId(Group.kOid + "." + kUniqueOid);
	
}
