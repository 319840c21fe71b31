package com.meldevo.m11.ds.services.http;

import com.meldevo.m11.arch.ObjectId;

/**
 * The OID of this requirement <b>001</b>.
 * 
 */
public class PortNumber {
	private static final String		kUniqueOid				= "1";
	/**
	 * The OID is the http group OID plus ".1"; the suffix must be unique among the http classes.
	 */
	public static final ObjectId	kOid					= new ObjectId( Group.kOid + "." + kUniqueOid );
}
