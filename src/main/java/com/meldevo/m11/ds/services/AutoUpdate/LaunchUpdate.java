package com.meldevo.m11.ds.services.AutoUpdate;

import com.meldevo.m11.arch.ObjectId;

/**
 * LaunchUpdate is the ObjectId for the DataValue which when set triggers
 * installation of the currently downloaded update.
 */

public class LaunchUpdate
{
    /**
     * The id is Group.kOid + ".3". Keep it distinct from the other AutoUpdate suffixes so that ids
     * do not collide.
     */
    private static final String kUniqueOid = "3";

    /** LaunchUpdate */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
