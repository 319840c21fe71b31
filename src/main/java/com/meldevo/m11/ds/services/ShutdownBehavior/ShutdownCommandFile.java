package com.meldevo.m11.ds.services.ShutdownBehavior;

import com.meldevo.m11.arch.ObjectId;

/**
 * ShutdownCommandFile is the ObjectId for the DataValue which is a string
 * containing the actual command to use to shutdown the system.  The application
 * will get this string and call Runtime.exec()
 */

public class ShutdownCommandFile
{
    /**
     * The id is Group.kOid + ".3". Suffixes 1 and 2 in ShutdownBehavior belong to
     * ShutdownCondition and ScheduleShutdown.
     */
    private static final String kUniqueOid = "3";

    /** ShutdownCommandFile */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
