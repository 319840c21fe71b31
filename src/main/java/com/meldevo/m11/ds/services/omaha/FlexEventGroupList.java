package com.meldevo.m11.ds.services.omaha;

import com.meldevo.m11.arch.ObjectId;

/**
 * The OID of this requirement <b>002</b>.</p>
 * 
 * (The value of this requirement is a list containing the Flex Events that
 * belong to a Flex Group.)
 */
public class FlexEventGroupList {
	private static final String 	kUniqueOid		= "2";
	/**
	 * The omaha group OID plus ".2"; the suffix must be unique among the omaha classes.
	 */
	public static final ObjectId	kOid			= new ObjectId(Group.kOid + "." + kUniqueOid);
}
