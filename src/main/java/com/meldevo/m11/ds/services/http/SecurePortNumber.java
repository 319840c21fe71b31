package com.meldevo.m11.ds.services.http;

import com.meldevo.m11.arch.ObjectId;

/**
 * The OID of this requirement <b>002</b>.
 * 
 */
public class SecurePortNumber {
	private static final String		kUniqueOid				= "2";
	/**
	 * The http group OID plus ".2"; this suffix must stay distinct from its siblings in the
	 * package.
	 */
	public static final ObjectId	kOid					= new ObjectId( Group.kOid + "." + kUniqueOid );
}
