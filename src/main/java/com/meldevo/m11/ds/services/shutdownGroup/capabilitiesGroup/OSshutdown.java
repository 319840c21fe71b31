package com.meldevo.m11.ds.services.shutdownGroup.capabilitiesGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Capability and OID defines the OSshutdown device (monitor) card/chip or PC.
 */
public class OSshutdown
{
    private static final String kUniqueOid = "1";

    /**
     * Suffix "1", the lowest capability OID here; the application capabilities follow from 2 to 6.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class OSshutdown */
