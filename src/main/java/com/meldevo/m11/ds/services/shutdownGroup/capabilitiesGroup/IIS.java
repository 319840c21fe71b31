package com.meldevo.m11.ds.services.shutdownGroup.capabilitiesGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Capability and OID defines the IIS server application.
 */
public class IIS
{
    private static final String kUniqueOid = "4";

    /**
     * Group.kOid plus ".4"; no other capability class in this package uses "4".
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class IIS */
