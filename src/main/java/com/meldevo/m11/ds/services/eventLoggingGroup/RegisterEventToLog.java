package com.meldevo.m11.ds.services.eventLoggingGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * The OID of this requirement <b>006</b>.
 */
public class RegisterEventToLog {
	private static final String 	kUniqueOid 		= "6";
	/**
	 * Built as the group OID plus ".6"; no other class in this group may take 6.
	 */
	public static final ObjectId	kOid			= new ObjectId(Group.kOid + "." + kUniqueOid);
}
