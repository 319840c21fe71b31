package com.meldevo.m11.ds.services.shutdownGroup.capabilitiesGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Capability and OID defines the Siebel server application.
 */
public class Siebel
{
    private static final String kUniqueOid = "5";

    /**
     * Suffix "5" under Group.kOid, distinct from the other five capability classes here.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class Siebel */
