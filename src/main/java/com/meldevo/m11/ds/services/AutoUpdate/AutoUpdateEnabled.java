package com.meldevo.m11.ds.services.AutoUpdate;

import com.meldevo.m11.arch.ObjectId;

/**
 * AutoUpdateEnabled is the ObjectId for the DataValue which enables
 * or disables automatic checking for software updates.
 */

public class AutoUpdateEnabled
{
    /**
     * Suffix appended to Group.kOid after a dot. It must differ from the other AutoUpdate
     * suffixes, or two classes get the same id string.
     */
    private static final String kUniqueOid = "1";

    /** AutoUpdateEnabled */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
