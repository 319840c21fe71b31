package com.meldevo.m11.ds.services.shutdownGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 *  Execute the hard shutdown of the OS when the last shutdownerlet
 * executes.
 */
public class HardShutdownNow
{
    private static final String kUniqueOid = "10";

    /**
     * OID for the hard OS shutdown, suffix "10" under Group.kOid; kept distinct from sibling
     * suffixes.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class HardShutdownNow */
