package com.meldevo.m11.ds.services.AutoUpdate;

import com.meldevo.m11.arch.ObjectId;

/**
 * CheckNow is the ObjectId for the EventPush generated when an update check
 * is requested and an update is located
 */

public class CheckNow
{
    /**
     * The id is Group.kOid + ".2". Reusing this suffix in another AutoUpdate class would give both
     * classes the same id.
     */
    private static final String kUniqueOid = "2";

    /** CheckNow */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
