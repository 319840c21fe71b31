package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * SMTPProtocol is the ObjectId keying the SMTP Protocol
 * <p>
 * Value:
 *   product: smtp.Protocol
 */

public class SMTPProtocol
{
    /**
     * Suffix 15, giving Group.kOid + ".15". It must stay unique within SMTPMailer.
     */
    private static final String kUniqueOid = "15";
    
    /** SMTPProtocol */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
