package com.meldevo.m11.ds.services.shutdownGroup.capabilitiesGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Capability and OID defines the Exchange server application.
 */
public class Exchange
{
    private static final String kUniqueOid = "3";

    /**
     * Suffix "3" under this package's Group.kOid; capability suffixes run from 1 to 6.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class Exchange */
