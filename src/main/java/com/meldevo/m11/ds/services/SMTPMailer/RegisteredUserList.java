package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * RegisteredUserList is the ObjectId for the tabular DataValue containing
 * the email addresses that are registered to receive emails from the
 * Mail Sender.
 */

public class RegisteredUserList
{
    /**
     * The id is Group.kOid + ".8". Reusing 8 elsewhere in SMTPMailer would collide with this id.
     */
    private static final String kUniqueOid = "8";

    /**
     * RegisteredUserList
     */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
