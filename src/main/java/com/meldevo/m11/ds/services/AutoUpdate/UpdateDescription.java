/*
 * Holds one constant ObjectId built as Group.kOid plus ".10", so its value follows whatever
 * identifier the group carries.
 */
package com.meldevo.m11.ds.services.AutoUpdate;

import com.meldevo.m11.arch.ObjectId;

public class UpdateDescription
{
    private static final String kUniqueOid = "10";
    
    /** UpdateDescription */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
