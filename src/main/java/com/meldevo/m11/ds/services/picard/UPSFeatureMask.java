/*
 * Gives the OID built from Group.kOid and "22", plus feature flags, with 0 meaning unknown. Each
 * other flag is a distinct single bit, so several can be ORed into one mask and tested with AND.
 * For example, kBackUPS | kMatrix gives 0x03, and 0x03 & kMatrix is nonzero.
 */
package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

public class UPSFeatureMask {
	private static final String 	kUniqueOid 	= "22";
	public static final ObjectId	kOid		= new ObjectId(Group.kOid + "." + kUniqueOid);

	public static final int			kUnknown 			= 0x0000;
	public static final int			kBackUPS			= 0x01;
	public static final int			kMatrix				= 0x02;
	public static final int			kBackUPSPro			= 0x04;
	public static final int			kPowerStack			= 0x08;
	public static final int			kSmartUPS3G			= 0x10;
	public static final int			kSmartUPS35G		= 0x20;
	public static final int			kSmartUPS420620		= 0x40;
	public static final int			kSmartUPSXL			= 0x80;
	public static final int			kSmartUPS36G		= 0x100;
	public static final int			kSmartUPSOL			= 0x200;
	public static final int			kStallion			= 0x400;
	public static final int			kExtendedSleep		= 0x800;
	public static final int			kSmartUPSOLRev2		= 0x1000;
	public static final int			kSmartUPS4G			= 0x2000;
	public static final int			kSmartUPSFox		= 0x4000;
	public static final int			kSmartUPSCougar		= 0x8000;
	/**
	 * Bit 16 is the highest flag, so a full mask needs 17 bits; it still fits in an int.
	 */
	public static final int			kSmartUPSOLRev3		= 0x10000;

}
