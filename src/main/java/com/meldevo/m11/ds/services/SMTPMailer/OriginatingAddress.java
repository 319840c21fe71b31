package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * OriginatingAddress is the ObjectId of the DataValue which indicates
 * from which account the email originated.
 */
public class OriginatingAddress
{
    /**
     * The id is Group.kOid + ".2". It must stay distinct from the other SMTPMailer suffixes.
     */
    private static final String kUniqueOid = "2";

    /** OriginatingAddress */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
