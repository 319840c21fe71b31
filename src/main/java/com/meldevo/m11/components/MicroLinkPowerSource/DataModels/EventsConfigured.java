/*
 * Holds the event names that have command file, e-mail or shutdown actions; the two maps pair each
 * name with a delay value. The default LinkedHashMaps keep insertion order.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.IEventsConfigured;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Which events have actions configured: command files (delay), e-mail, shutdown (delay). */
public class EventsConfigured implements IEventsConfigured {

    private Map<String, Integer> theCommandFileEvents = new LinkedHashMap<String, Integer>();
    private ArrayList<String> theEmailEvents = new ArrayList<String>();
    private Map<String, Integer> theShutdownEvents = new LinkedHashMap<String, Integer>();

    public Map<String, Integer> getCommandFileEvents() {
        return theCommandFileEvents;
    }

    /**
     * Setters keep the caller's collection itself, not a copy, and getters hand out the live
     * collection, so changes made on either side are shared. A null argument makes the matching
     * getter return null.
     */
    public void setCommandFileEvents(Map<String, Integer> someEvents) {
        theCommandFileEvents = someEvents;
    }

    public ArrayList<String> getEmailEvents() {
        return theEmailEvents;
    }

    public void setEmailEvents(ArrayList<String> someEvents) {
        theEmailEvents = someEvents;
    }

    public Map<String, Integer> getShutdownEvents() {
        return theShutdownEvents;
    }

    public void setShutdownEvents(Map<String, Integer> someEvents) {
        theShutdownEvents = someEvents;
    }
}
