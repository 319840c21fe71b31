/*
 * Gives the OID built from Group.kOid and "23", plus eight consecutive int codes. 0 means unknown
 * and 1 to 7 name voltage classes; these are plain values, not bit flags.
 */
package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

public class UPSCountryCode {
	private static final String 	kUniqueOid 		= "23";
	public static final ObjectId	kOid			= new ObjectId(Group.kOid + "." + kUniqueOid);

	public static final int			kUnknown			= 0;
	public static final int			k100VAC				= 1;
	public static final int			k120VAC				= 2;
	public static final int			k220230240VAC		= 3;
	public static final int			k208VAC				= 4;
	public static final int			k200VAC				= 5;
	public static final int			k120VACStallion		= 6;
	public static final int			k208VACStallion		= 7;

}
