package com.meldevo.m11.ds.services.eventLoggingGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * The OID of this requirement <b>007</b>.
 */
public class UnRegisterEventToLog {
	private static final String 	kUniqueOid 		= "7";
	/**
	 * The group OID plus ".7"; keep this suffix unused by the other classes in the group.
	 */
	public static final ObjectId	kOid			= new ObjectId(Group.kOid + "." + kUniqueOid);
}
