package com.meldevo.util.configservice;

import org.apache.commons.configuration.event.ConfigurationEvent;

/**
 * Interface to be used by All Listeners to the Configuration change service.
 */
public interface ConfigurationListener {

    /**
     * Method to be used by the ConfigurationService to notify any changes to the config.
     * @param event - event that should be actioned on.
     */
    void update(ConfigurationEvent event);
}
