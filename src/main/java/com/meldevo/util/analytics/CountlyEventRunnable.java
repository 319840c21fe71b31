/*
 * Wraps one event name, plus optional segments, as a task that can run on another thread and
 * passes them to the analytics service singleton's sendEvent when run.
 */
package com.meldevo.util.analytics;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CountlyEventRunnable implements Runnable {
    private static final Logger logger = LogManager.getLogger(CountlyEventRunnable.class);

    private String eventName;
    private HashMap<String, String> segments;

    /**
     * Leaves segments null; sendM11Event uses this form, sending only the mapped event name.
     */
    public CountlyEventRunnable (String eventName) {
        this.eventName = eventName;
    }

    public CountlyEventRunnable (String eventName, HashMap<String, String> segments) {
        this.eventName = eventName;
        this.segments = segments;
    }

    @Override
    public void run() {
        logger.info("Sending Event {} to Countly in new Thread", eventName);
        // sendEvent re-checks initialization and consent and takes the service mutex on this
        // worker thread.
        AnalyticsService.getInstance().sendEvent(eventName, segments);
    }
}
