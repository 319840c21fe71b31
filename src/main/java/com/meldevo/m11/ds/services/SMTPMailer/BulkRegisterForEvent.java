package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * BulkRegisterForEvent is the ObjectId for the Operation which registers an
 * email address for a list of events.
 * <p>
 * This ObjectId will accept as a payload a string containing the
 * email address for which one is registering
 */
public class BulkRegisterForEvent
{
    /**
     * Suffix 9. It pairs with BulkUnregisterForEvent at 10, and the two must not be swapped or
     * merged.
     */
    private static final String kUniqueOid = "9";

    /** Bulk registration for an event. */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
