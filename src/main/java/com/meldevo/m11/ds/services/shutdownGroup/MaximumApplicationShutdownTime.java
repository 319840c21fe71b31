package com.meldevo.m11.ds.services.shutdownGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Specifies the max time that will be allowed for the execution of 
 * all shutdownerlets.
 */
public class MaximumApplicationShutdownTime
{
    private static final String kUniqueOid = "13";

    /**
     * OID for the limit on total shutdownerlet run time: Group.kOid followed by ".13", unique
     * among these classes.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class MaximumApplicationShutdownTime */
