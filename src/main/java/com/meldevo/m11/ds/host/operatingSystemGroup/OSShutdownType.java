package com.meldevo.m11.ds.host.operatingSystemGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Mapping: Indicates whether the OS shutdown should be Down, Hibernation, or Down and Power Off
 */
public class OSShutdownType
{
    private static final String kUniqueOid = "4";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

    /**
     * Shutdown type codes 0 to 2; the OID itself only takes suffix "4".
     */
    public static final int kDown = 0;
    public static final int kHibernate = 1;
    public static final int kDownAndOff = 2;
}
