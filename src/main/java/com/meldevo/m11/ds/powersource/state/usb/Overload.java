/*
 * Holds one constant ObjectId whose dotted string is Group.kOid followed by ".4", so it always
 * sits under that group's identifier.
 */
package com.meldevo.m11.ds.powersource.state.usb;

import com.meldevo.m11.arch.ObjectId;

public class Overload
{
    private static final String kUniqueOid = "4";
    
    /** Overload */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
