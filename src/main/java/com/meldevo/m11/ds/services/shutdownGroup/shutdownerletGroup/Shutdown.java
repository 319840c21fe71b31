package com.meldevo.m11.ds.services.shutdownGroup.shutdownerletGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Indicates that when the shutdownerlet is being run, it is there
 * to shutdown an application.
 */
public class Shutdown
{
    private static final String kUniqueOid = "6";

    /**
     * Suffix "6" under Group.kOid; it marks a shutdownerlet run that shuts an application down.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class Shutdown */
