package com.meldevo.util.configservice;

import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wraps one listener notification so that it can run on a thread other than the one that raised
 * the event.
 */
public class ConfigurationChangeRunnable implements Runnable {

    private static final Logger logger = LogManager.getLogger( ConfigurationChangeRunnable.class );

    private ConfigurationListener listener;
    private ConfigurationEvent event;

    /**
     * Constructor that takes in information relating to a configuration change event
     * @param listener - listener to notify
     * @param event - configuration change event to pass to the listener
     */
    public ConfigurationChangeRunnable(ConfigurationListener listener,
                                       ConfigurationEvent event) {
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        logger.trace("started");
        // A null listener or event makes the run a no-op apart from the two trace lines, so no
        // NullPointerException reaches the executing thread.
        if (listener != null && event != null) {
            listener.update(event);
        }
        logger.trace("completed");
    }
}
