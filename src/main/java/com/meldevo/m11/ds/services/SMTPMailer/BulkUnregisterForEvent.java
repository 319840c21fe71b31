package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * BulkUnregisterForEvent is the ObjectId for the Operation which unregisters an
 * email address for a list of events.
 * <p>
 * This ObjectId will accept as a payload a string containing the
 * email address for which one is unregistering
 */
public class BulkUnregisterForEvent
{
    /**
     * Suffix 10. It pairs with BulkRegisterForEvent at 9, and both are appended to the same
     * SMTPMailer Group.kOid.
     */
    private static final String kUniqueOid = "10";

    /** BulkUnregisterForEvent */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
