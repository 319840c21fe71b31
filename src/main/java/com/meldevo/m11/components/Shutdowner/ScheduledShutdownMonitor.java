/*
 * Polls the scheduled-shutdown list every ten seconds on its own thread. For each enabled entry
 * with an occurrence in the window since the previous poll, it hands a restart-after-delay
 * shutdown to the handler. The schedule is re-read from IPCBESettings at each poll and falls back
 * to the last value held when nothing is stored or the read fails. setScheduleShutdown writes
 * through the settings first and keeps the new value only if storing succeeded. Checks begin only
 * after start; stop ends the thread, and a later start opens a fresh window from that moment.
 */
package com.meldevo.m11.components.Shutdowner;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.IScheduledShutdownMonitor;
import com.meldevo.datamodel.IShutdownHandler;
import com.meldevo.m11.ds.services.ShutdownBehavior.ScheduleShutdown;
import com.meldevo.m11.ds.services.picard.InverterShutoffType;
import com.meldevo.m11.ds.services.picard.ShutdownNow;

import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the scheduled shutdowns (persisted through IPCBESettings, ini [ScheduledShutdown]) and
 * starts a shutdown now through the shutdown handler when an enabled entry falls due. The UPS
 * stays off for the entry's length, then restarts.
 */
public class ScheduledShutdownMonitor implements IScheduledShutdownMonitor {

    private static final Logger theLogger = LogManager.getLogger(ScheduledShutdownMonitor.class);
    /**
     * Poll period; with a fixed delay, a slow check pushes back the next one.
     */
    private static final long kCheckIntervalMs = 10 * 1000L;
    private static final long kDayMs = 24 * 60 * 60 * 1000L;

    private final IShutdownHandler theHandler;
    private ScheduleShutdown theSchedule = new ScheduleShutdown();
    /**
     * Upper end of the last checked window. start sets it to the start time, so occurrences that
     * lie before start are never run.
     */
    private long theLastCheck;
    private ScheduledExecutorService theExecutor = null;

    public ScheduledShutdownMonitor(IShutdownHandler handler) {
        theHandler = handler;
    }

    public synchronized void start() {
        if (theExecutor == null) {
            theLastCheck = System.currentTimeMillis();
            // Naming the thread makes the poller identifiable in thread dumps.
            theExecutor = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "ScheduledShutdownMonitor"));
            theExecutor.scheduleWithFixedDelay(this::checkSchedule, kCheckIntervalMs, kCheckIntervalMs,
                    TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stop() {
        if (theExecutor != null) {
            theExecutor.shutdownNow();
            theExecutor = null;
        }
    }

    @Override
    public synchronized ScheduleShutdown getScheduleShutdown() {
        IPCBESettings settings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        if (settings != null) {
            try {
                ScheduleShutdown stored = settings.getScheduleShutdown();
                theSchedule = stored == null ? theSchedule : stored;
            } catch (Exception e) {
                theLogger.debug("No scheduled shutdowns read: {}", e.getMessage());
            }
        }
        return theSchedule;
    }

    @Override
    public synchronized boolean setScheduleShutdown(ScheduleShutdown shutdown) {
        IPCBESettings settings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        // When no settings model is registered, the value is kept in memory only and counts as
        // stored.
        boolean stored = settings == null || settings.setScheduleShutdown(shutdown);
        if (stored) {
            theSchedule = shutdown;
        }
        return stored;
    }

    /** Runs every entry whose start (or daily / weekly repetition of it) passed since the last check. */
    void checkSchedule() {
        long now = System.currentTimeMillis();
        long since;
        // The swap is done under the lock so that consecutive windows (since, now] join without a
        // gap or an overlap.
        synchronized (this) {
            since = theLastCheck;
            theLastCheck = now;
        }
        ScheduleShutdown schedule = getScheduleShutdown();
        if (schedule == null || !schedule.getEnable()) {
            return;
        }
        // The whole schedule switch is checked first; each entry is then checked for its own
        // switch and a start date.
        for (Iterator it = schedule.iterator(); it.hasNext();) {
            ScheduleShutdown.ScheduleEntry entry = (ScheduleShutdown.ScheduleEntry) it.next();
            if (entry.getEnable() && entry.getStartDate() != null && isDue(entry, since, now)) {
                theLogger.warn("Scheduled shutdown '{}' is due", entry.getName());
                try {
                    // The entry's length is converted from minutes to seconds (30 minutes gives
                    // 1800) and passed with the restart-after-delay type and the entry's outlet
                    // groups.
                    theHandler.handleShutdownNowSet(new ShutdownNow(0, InverterShutoffType.kUPSRestartsAfterDelay,
                            (int) (entry.getLengthMinutes() * 60), entry.getTargetedOutletGroups()));
                } catch (Exception e) {
                    // The failure of one entry is logged, and later entries are still checked.
                    theLogger.error("Scheduled shutdown '{}' failed: {}", entry.getName(), e.getMessage());
                }
            }
        }
    }

    /** @return true if an occurrence of the entry lies in (since, now] */
    static boolean isDue(ScheduleShutdown.ScheduleEntry entry, long since, long now) {
        long start = entry.getStartDate().getTime();
        // An entry whose start date is still in the future is never due.
        if (now < start) {
            return false;
        }
        long occurrence = start;
        if (entry.getPeriodicity() != ScheduleShutdown.kNever) {
            long period = entry.getPeriodicity() == ScheduleShutdown.kWeekly ? 7 * kDayMs : kDayMs;
            // Finds the latest occurrence not after now. For a daily entry starting at 08:00, with
            // now at 09:30 the next day, (25.5 h / 24 h) truncates to 1, so the occurrence is
            // 08:00 that day. Any periodicity other than never or weekly is treated as daily.
            occurrence = start + ((now - start) / period) * period;
        }
        // An occurrence equal to since was handled by the previous check. If several periods were
        // missed, only the latest occurrence counts, so the entry runs at most once per check.
        return occurrence > since && occurrence <= now;
    }
}
