package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * SmtpServerUsername is the ObjectId keying the SMTP Server username
 */

public class SmtpServerUsername
{
    /**
     * The id is Group.kOid + ".12". It sits next to SmtpServerPassword at 13.
     */
    private static final String kUniqueOid = "12";
    
    /** SmtpServerUsername */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
