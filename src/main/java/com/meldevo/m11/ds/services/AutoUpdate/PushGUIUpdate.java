package com.meldevo.m11.ds.services.AutoUpdate;

import com.meldevo.m11.arch.ObjectId;

/**
 * PushGUIUpdate is the ObjectId for the DataValue used to push a GUI
 * update package to UPA's process.
 */

public class PushGUIUpdate
{
    /**
     * Suffix 6, appended to Group.kOid after a dot. It must stay unique among the AutoUpdate ids.
     */
    private static final String kUniqueOid = "6";

    /** PushGUIUpdate */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
