package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * RegisterForEvent is the ObjectId for the Operation which registers an
 * email address for a specific event
 * <p>
 * This ObjectId will accept as a payload a string containing the ObjectId
 * of the event and the email address for which one is registering
 */
public class RegisterForEvent
{
    /**
     * Suffix 3. It pairs with UnregisterForEvent at 4 under the same SMTPMailer Group.kOid.
     */
    private static final String kUniqueOid = "3";

    /** RegisterForEvent */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
