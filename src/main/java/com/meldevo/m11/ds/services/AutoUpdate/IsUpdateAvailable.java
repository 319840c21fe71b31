package com.meldevo.m11.ds.services.AutoUpdate;

import com.meldevo.m11.arch.ObjectId;

/**
 * IsUpdateAvailable is the ObjectId of the DataValue which indicates
 * whether or not an update is ready to send to the main application.
 * <p>
 * The DataValue possible values are:
 * <pre>
 * True    Update is ready to be sent.
 * False   Update package is not ready., or there is no update available.
 * </pre>
 */

public class IsUpdateAvailable
{
    /**
     * Suffix 5. The AutoUpdate classes already use 1 through 7, 10 and 11, so a new AutoUpdate id
     * must pick a different number.
     */
    private static final String kUniqueOid = "5";
    
    /** IsUpdateAvailable */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
