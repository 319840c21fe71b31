package com.meldevo.m11.ds.powersource.communication.usb;

import com.meldevo.m11.arch.ObjectId;

/**
 * Group of the OIDs in this package (.3.1.2.5).
 */
public class Group
{
    private static final String kUniqueOid = "5";
    /**
     * Communication Group id plus ".5", distinct from state.usb's ".25".
     */
    public static final ObjectId kOid = new ObjectId(com.meldevo.m11.ds.powersource.communication.Group.kOid + "." + kUniqueOid);
}
