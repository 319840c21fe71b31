package com.meldevo.m11.components.EventLogger;

import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.event.Event;

import java.util.Vector;

/**
 * The command file runner's Trigger (a collection of VariableBindings, each naming an event that fires the trigger,
 * with its delay), which the event logger can also switch off as a whole (EnableLogging): while logging is disabled
 * no event is passed on. Logging is enabled unless it is switched off.
 */
public class Trigger extends com.meldevo.m11.components.CommandFileRunner.Trigger
{
    /**
     * Whether the events are passed on to the consumer at all.
     */
    private Boolean theLoggingEnabled = Boolean.TRUE;

    public Trigger(ITriggerConsumer aTriggerConsumer) {
        super(aTriggerConsumer);
    }

    /**
     * While logging is disabled, events are dropped rather than held back, so they are never
     * passed on later.
     */
    public void update(Event event) {
        if (theLoggingEnabled.booleanValue()) {
            super.update(event);
        }
    }

   /**
    * Replaces the whole collection of triggers.
    * @param triggers a Vector of VariableBindings.
    */
    public void setTriggers(Vector triggers) {
        // Removal walks a copy, so the loop is not disturbed even when getTriggers returns the
        // live collection. A null argument throws only after every trigger is already removed.
        for (Object vb : new Vector(getTriggers())) {
            removeTrigger((VariableBinding) vb);
        }
        for (Object vb : triggers) {
            addTrigger((VariableBinding) vb);
        }
    }

   /**
    * Switches the passing on of events on or off.
    * @param enabled true to pass events on; null leaves the setting as it is.
    */
    public void setLoggingEnabled(Boolean enabled) {
        if (enabled != null) {
            theLoggingEnabled = enabled;
        }
    }

   /**
    * @return whether events are passed on.
    */
    public Boolean getLoggingEnabled() {
        return theLoggingEnabled;
    }
}
