package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * SmtpAuthenticationEnabled is the ObjectId keying if SMTP Authentication is
 * enabled(true) or disabled(false)
 * <p>
 * Value:
 *   product: false
 */

public class SmtpAuthenticationEnabled
{
    /**
     * The id is Group.kOid + ".11". This is the key for the flag, and its true or false value is
     * stored separately under it.
     */
    private static final String kUniqueOid = "11";
    
    /** SmtpAuthenticationEnabled */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
