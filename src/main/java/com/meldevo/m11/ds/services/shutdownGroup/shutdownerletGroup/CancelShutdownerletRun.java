package com.meldevo.m11.ds.services.shutdownGroup.shutdownerletGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Allows a shutdownerlet that is running to be cancelled.
 */
public class CancelShutdownerletRun
{
    private static final String kUniqueOid = "11";

    /**
     * Suffix "11" under Group.kOid; it applies to a running shutdownerlet and is unique among its
     * siblings.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class CancelShutdownerletRun */
