package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * SMTPPort is the ObjectId keying the SMTP port
 * <p>
 * Value:
 *   see: [0,65535]
 */
public class SMTPPort
{
    /**
     * The full id is Group.kOid + ".14". This is the key under which the port is stored, not the
     * port number itself.
     */
    private static final String kUniqueOid = "14";

    /** SMTPPort */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
