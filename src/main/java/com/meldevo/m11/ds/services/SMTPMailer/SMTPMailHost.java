package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * SMTPMailHost is the ObjectId for the DataValue which tells the
 * application what host to connect to send the email
 * <p>
 * This ObjectId will be named Local_Email_Address and should only be
 * used from local sources
 */
public class SMTPMailHost
{
    /**
     * Suffix 1 under the SMTPMailer Group, giving the id Group.kOid + ".1". No other SMTPMailer
     * class may use it.
     */
    private static final String kUniqueOid = "1";

    /** SMTPMailHost */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
