package com.meldevo.m11.ds.services.ShutdownBehavior;

import com.meldevo.m11.arch.ObjectId;

/**
 * Shutdown Condition is the ObjectId of the DataValue which indicates
 * what kind of condition will cause the system to shutdown.
 */
public class ShutdownCondition
{
    /**
     * Suffix 1 under the ShutdownBehavior Group. It must not be reused by ScheduleShutdown or
     * ShutdownCommandFile.
     */
    private static final String kUniqueOid = "1";

    /** ShutdownCondition */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
