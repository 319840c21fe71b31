package com.meldevo.m11.ds.services.omaha;

import com.meldevo.m11.arch.ObjectId;

/**
 * The OID of this requirement <b>001</b>.</p>
 * 
 * (The value of this requirement contains the association between Flex Groups
 * and Flex Events.)
 */
public class FlexEventList {
	private static final String 	kUniqueOid		= "1";
	/**
	 * Suffix "1" is shared with picard's FlexEventList, but each one uses its own package's Group.
	 */
	public static final ObjectId	kOid			= new ObjectId(Group.kOid + "." + kUniqueOid);
}
