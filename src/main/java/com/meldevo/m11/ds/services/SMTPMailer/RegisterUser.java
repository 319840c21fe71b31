package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * RegisterUser is the ObjectId for the Operation which adds an email
 * address to the list of registered users
 */
public class RegisterUser
{
    /**
     * Suffix 6. It pairs with UnregisterUser at 7, and both must stay unique within SMTPMailer.
     */
    private static final String kUniqueOid = "6";

    /** RegisterUser */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
