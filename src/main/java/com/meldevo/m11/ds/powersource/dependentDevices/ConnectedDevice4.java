/*
 * Publishes one ObjectId constant, built from Group.kOid followed by ".6".
 */
package com.meldevo.m11.ds.powersource.dependentDevices;

import com.meldevo.m11.arch.ObjectId;

public class ConnectedDevice4 {

	private static final String kUniqueOid = "6";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
