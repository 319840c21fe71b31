package com.meldevo.m11.ds.services.AutoUpdate;

import com.meldevo.m11.arch.ObjectId;

/**
 * UpdateInterval is the ObjectId for the DataValue which indicates the
 * interval at which we should check for updated versions of our application's
 * image.
 * <p>
 * Possible values specified as follows:
 * <pre>
 * kStartup             => startup
 * kHourly              => hourly
 * kDaily               => daily
 * kWeekly              => weekly
 * kStartupHourly       => startup&hourly
 * kStartupDaily        => startup&daily
 * kStartupWeekly       => startup&weekly
 * kDisabled            => disabled
 * </pre>
 */

public class UpdateInterval
{
    /**
     * Suffix 4 also appears in Overload and UnregisterForEvent. Only the Group.kOid prefix of each
     * package keeps those full ids apart.
     */
    private static final String kUniqueOid = "4";
    
    /** UpdateInterval */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
