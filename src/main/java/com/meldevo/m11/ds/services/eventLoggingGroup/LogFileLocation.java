package com.meldevo.m11.ds.services.eventLoggingGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * The OID of this requirement <b>003</b>.
 */
public class LogFileLocation {
	private static final String 	kUniqueOid 		= "3";
	/**
	 * The group OID plus ".3"; if a sibling reused this suffix, the two would share an OID.
	 */
	public static final ObjectId	kOid			= new ObjectId(Group.kOid + "." + kUniqueOid);
}
