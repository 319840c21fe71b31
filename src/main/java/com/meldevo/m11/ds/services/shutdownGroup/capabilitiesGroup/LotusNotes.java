package com.meldevo.m11.ds.services.shutdownGroup.capabilitiesGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Capability and OID defines the Lotus Notes server application.
 */
public class LotusNotes
{
    private static final String kUniqueOid = "2";

    /**
     * Suffix "2" under Group.kOid; reusing it would make two capabilities share one OID.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class LotusNotes */
