package com.meldevo.m11.ds.services.eventLoggingGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * The OID of this requirement <b>004</b>.
 */
public class LogFileMaximumSize {
	private static final String 	kUniqueOid 		= "4";
	/**
	 * Appends ".4" to the group OID; the suffix must stay unique within this group.
	 */
	public static final ObjectId	kOid			= new ObjectId(Group.kOid + "." + kUniqueOid);
}
