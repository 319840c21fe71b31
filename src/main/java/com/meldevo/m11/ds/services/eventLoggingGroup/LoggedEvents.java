package com.meldevo.m11.ds.services.eventLoggingGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * The OID of this requirement <b>005</b>.
 */
public class LoggedEvents {
	private static final String 	kUniqueOid 		= "5";
	/**
	 * The group OID plus ".5"; a repeated suffix would give two classes the same OID.
	 */
	public static final ObjectId	kOid			= new ObjectId(Group.kOid + "." + kUniqueOid);
}
