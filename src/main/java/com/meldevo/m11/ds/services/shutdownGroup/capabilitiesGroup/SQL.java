package com.meldevo.m11.ds.services.shutdownGroup.capabilitiesGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Capability and OID defines the SQL server application.
 */
public class SQL
{
    private static final String kUniqueOid = "6";

    /**
     * Group.kOid followed by ".6"; this suffix must stay unique among the capability classes.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class SQL */
