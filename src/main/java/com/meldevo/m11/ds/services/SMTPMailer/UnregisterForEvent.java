package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * UnregisterForEvent is the ObjectId for the Operation which unregisters an
 * email address for a specific event
 * <p>
 * This ObjectId will accept as a payload a string containing the ObjectId
 * of the event and the email address for which one is unregistering
 */
public class UnregisterForEvent
{
    /**
     * Suffix 4. It pairs with RegisterForEvent at 3, and the same number 4 is used in other
     * packages under their own Group prefix.
     */
    private static final String kUniqueOid = "4";

    /** UnregisterForEvent */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
