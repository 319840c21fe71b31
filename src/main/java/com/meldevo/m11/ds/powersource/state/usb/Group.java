package com.meldevo.m11.ds.powersource.state.usb;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.1.18.25).
 */
public class Group
{
    private static final String kUniqueOid = "25";
    /**
     * State Group id plus ".25", separate from communication.usb.
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.powersource.state.Group.kOid + "." + kUniqueOid);
}
