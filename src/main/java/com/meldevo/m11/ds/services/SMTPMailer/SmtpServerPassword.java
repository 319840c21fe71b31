package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * SmtpServerPassword is the ObjectId keying the SMTP Server Password
 */

public class SmtpServerPassword
{
    /**
     * Suffix 13. This is the key that names the stored password and holds no password itself.
     */
    private static final String kUniqueOid = "13";
    
    /** SmtpServerPassword */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
