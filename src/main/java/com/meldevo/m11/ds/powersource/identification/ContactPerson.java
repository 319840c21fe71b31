/*
 * Only defines the object identifier for the contact person, which is Group.kOid followed by ".7".
 */
package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

public class ContactPerson {
	private static final String kUniqueOid = "7";
	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
