package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * UnregisterUser is the ObjectId for the Operation which removes an email
 * address from the list of registered users
 */
public class UnregisterUser
{
    /**
     * Suffix 7. It pairs with RegisterUser at 6 under the SMTPMailer Group, so each id must keep
     * its own number.
     */
    private static final String kUniqueOid = "7";

    /** UnregisterUser */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
