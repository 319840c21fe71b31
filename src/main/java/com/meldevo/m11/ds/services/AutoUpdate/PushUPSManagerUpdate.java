package com.meldevo.m11.ds.services.AutoUpdate;

import com.meldevo.m11.arch.ObjectId;

/**
 * PushUPSManagerUpdate is the ObjectId for the DataValue used to push a
 * UPS Manager update package to UPA's process.
 */

public class PushUPSManagerUpdate
{
    /**
     * Suffix 7, appended to Group.kOid after a dot. It must not repeat any other suffix under the
     * same AutoUpdate Group.
     */
    private static final String kUniqueOid = "7";

    /** PushUPSManagerUpdate */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
