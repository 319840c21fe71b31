/*
 * Publishes one ObjectId constant, built from Group.kOid followed by ".1".
 */
package com.meldevo.m11.ds.powersource.dependentDevices;

import com.meldevo.m11.arch.ObjectId;

public class ListOfDevices {

	private static final String kUniqueOid = "1";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
