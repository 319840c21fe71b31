package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * SmtpCheckServerIdentityEnabled is the ObjectId keying if verification of
 * server identity is enabled(true) or disabled(false)
 * <p>
 * Value:
 *   product: false
 */

public class SmtpCheckServerIdentityEnabled
{
    /**
     * Suffix 16 is the highest in SMTPMailer. The id is Group.kOid + ".16", and the next free
     * suffix is 17.
     */
    private static final String kUniqueOid = "16";
    
    /** SmtpCheckServerIdentityEnabled */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
