/*
 * Publishes one ObjectId, made by appending ".8" to Group.kOid, as this class's OID.
 */
package com.meldevo.m11.ds.services.eventLoggingGroup;

import com.meldevo.m11.arch.ObjectId;

public class LogEvent {
	private static final String 	kUniqueOid		= "8";
	public static final ObjectId	kOid			= new ObjectId(Group.kOid + "." + kUniqueOid);
}
