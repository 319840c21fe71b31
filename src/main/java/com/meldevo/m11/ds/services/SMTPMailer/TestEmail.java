package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * TestEmail is the ObjectId for the Operation which send a test email
 * to the provided user.
 * <p>
 * This ObjectId will accept as a payload a string contianing the email address.
 */

public class TestEmail
{
    /**
     * Suffix "17" is joined after the SMTPMailer Group id with a dot.
     */
    private static final String kUniqueOid = "17";

    /** TestEmail */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
