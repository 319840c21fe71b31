/*
 * Publishes one ObjectId constant, built from Group.kOid followed by ".9".
 */
package com.meldevo.m11.ds.powersource.control;

import com.meldevo.m11.arch.ObjectId;

public class RequiredShutdownDelay {

	private static final String kUniqueOid = "9";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
