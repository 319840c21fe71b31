/*
 * Keeps the page path given to the constructor, and whichever thread calls run() makes the
 * AnalyticsService singleton send it. A null path is passed on unchanged.
 */
package com.meldevo.util.analytics;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends a single page view to Countly through the AnalyticsService when run.
 */
public class CountlyPageViewRunnable implements Runnable {
    private static final Logger logger = LogManager.getLogger(CountlyPageViewRunnable.class);

    private String pagePath;

    public CountlyPageViewRunnable(final String pagePath) {
        this.pagePath = pagePath;
    }

    @Override
    public void run() {
        logger.info("Sending Page View {} to Countly in new Thread", pagePath);
        AnalyticsService.getInstance().sendPageView(pagePath);
    }
}
