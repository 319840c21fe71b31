package com.meldevo.datamodel;

import com.meldevo.m11.ds.services.ShutdownBehavior.ScheduleShutdown;

/**
 * A refused schedule comes back as a false result, not as an exception.
 */
public interface IScheduledShutdownMonitor {

    ScheduleShutdown getScheduleShutdown();

    /** @return true if the schedule was accepted. */
    boolean setScheduleShutdown( ScheduleShutdown aScheduleShutdown );
}
