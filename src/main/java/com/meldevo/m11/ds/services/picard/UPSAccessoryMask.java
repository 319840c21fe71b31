/*
 * Gives the OID built from Group.kOid and "24", plus accessory codes: 0 for unknown, then the
 * single-bit values 0x01 and 0x02.
 */
package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

public class UPSAccessoryMask {
	private static final String 	kUniqueOid 	= "24";
	public static final ObjectId	kOid		= new ObjectId(Group.kOid + "." + kUniqueOid);

	public static final int			kUnknown			= 0x00;
	public static final int			kEnvironmentCard	= 0x01;
	public static final int			kNoAccessory		= 0x02;

}
