package com.meldevo.datamodel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Interface for the event configuration.
 *
 */
public interface IEventsConfigured {

    /**
     * Get Map of Opcode names as keys, values for the Opcodes associated with
     * the event. Currently, all Opcodes will listed with their associated
     * numeric value (legal values are 1-4).
     * 
     * @return Opcode constant keys, associated values
     */
    Map<String, Integer> getCommandFileEvents();

    /**
     * Set Map of Opcode names as keys, values for the Opcodes associated with
     * the event. Currently, all Opcodes should be associated with either 0
     * (false) if disabled, or a numeric value of 1-4 for enabled.
     * 
     * @param commandFileEvents
     *            Opcode constant keys, associated values
     */
    void setCommandFileEvents(
            Map<String, Integer> commandFileEvents);

    /**
     * Get a list of email addresses that have been set for enabled events.
     * 
     * @return list of email addresses
     */
    ArrayList<String> getEmailEvents();

    /**
     * Sets list of email addresses associated with email events.
     * 
     * @param emailEvents
     *            new list of email addresses
     */
    void setEmailEvents(ArrayList<String> emailEvents);

    /**
     * Same shape as the command file events: event name keys mapped to Integer values.
     */
    Map<String, Integer> getShutdownEvents();

    /**
     * Takes a whole map rather than individual entries.
     */
    void setShutdownEvents(
            Map<String, Integer> shutdownEvents);
}
