/*
 * Only defines the object identifier for performing a self-test, which is Group.kOid with ".5"
 * appended.
 */
package com.meldevo.m11.ds.powersource.diagnostics.selfTest;

import com.meldevo.m11.arch.ObjectId;

public class PerformSelfTest {
	private static final String kUniqueOid = "5";

	public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
