package com.meldevo.m11.ds.services.shutdownGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Requests a shutdown of the OS only, without also turning power off.
 */
public class ShutdownOSOnly
{
    private static final String kUniqueOid = "12";

    /**
     * OID for an OS-only shutdown with power left on: Group.kOid plus ".12".
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class ShutdownOSOnly */
