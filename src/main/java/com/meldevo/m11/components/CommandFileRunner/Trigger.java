package com.meldevo.m11.components.CommandFileRunner;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.debug.M11Debug;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds a collection of VariableBindings each identifying an event which should cause a
 * trigger to fire.  The Integer value of the VB representing the trigger is the delay
 * passed on to the ITriggerConsumer when the trigger fires.
 *
 * Only one trigger is kept per object id; adding a VB whose id is already present
 * replaces the earlier one.
 *
 * Cancel types of functions are also supported.  An inactive event matching one of the
 * triggers is passed to the ITriggerConsumer callback as a cancel.  The consumer decides
 * which of the active trigger events should be stopped.
 */

public class Trigger implements IEventConsumer
{

   /**
    *Class name for debugging purposes.
    */
   private static final String kComponentName = "Trigger Class";

    /**
     * A collection of VB's identifing events to trigger on and the delay to wait thereafter.
     */
    private Vector theTriggers = null;

    /**
     * The object from which to register and unregister events.
     */
    private IEventProducer theEventProducer = null;

    /**
     * The thing that wants to know about triggers
     */
    private ITriggerConsumer theTriggerConsumer;


   /**
    *Constructor for the Trigger class.
    *@param theTriggerConsumer IN - the object which triggers will call
    * when they occur.
    */
    public Trigger(ITriggerConsumer theTriggerConsumer) {
        this.theTriggerConsumer = theTriggerConsumer;
        theTriggers = new Vector();
    }


   /**
    * Constructor that doesn't initialize the consumer reference.
    */
    public Trigger() {
        theTriggers = new Vector();
    }


   /**
    *Attaches a reference to the ITriggerConsumer callback used for holding
    * objects waiting for a trigger to occur.
    *@param aTriggerConsumer is a generic ITriggerConsumer
    */
    public void setConsumer(ITriggerConsumer aTriggerConsumer) {
        theTriggerConsumer = aTriggerConsumer;
    }


   /**
    * Do the mechanics of hooking this Trigger up to an EventProducer.
    * @param theEventProducer IN is the object to register with to receive events.
    * @throws RegistrationException upon failure to register properly.
    */
    public void registerEventProducer(
                IEventProducer theEventProducer) throws RegistrationException {

        this.theEventProducer = theEventProducer;
        // The producer is stored before registering, so it is kept even if registration throws.
        this.theEventProducer.registerEventConsumer(this);

    }


   /**
    * Unregisters from the event producer this Trigger was registered with.
    * @param producer is not used; the stored producer is unregistered from.
    * @throws RegistrationException if its fouled up.
    */
    public void unRegisterEventProducer(IEventProducer producer) throws RegistrationException {

        // Uses the producer stored by registerEventProducer, which must have been called first.
        theEventProducer.unRegisterEventConsumer(this);

    }


   /**
    * Copy the list of object ids of the trigger events into
    * an Enumeration.
    * @return an Enumeration object.
    */
    public Enumeration getConsumedEvents(){

        // A fresh Vector, so later trigger changes do not alter an enumeration already handed out.
        Vector v = new Vector();

        Enumeration triggers = theTriggers.elements();
        while (triggers.hasMoreElements()) {
            v.addElement(((VariableBinding)triggers.nextElement()).getObjectId());
        }
        return v.elements();
    }


   /**
    * One installation of this method per IEventConsumer.  If more than 1 event is registered,
    * one call to update equals one recieved event.
    *
    * @param event IN a fired event.
    *
    */
    public void update(Event event) {

        // Cancel needs an inactive event and trigger needs an active one, so at most one branch
        // runs. Events whose id matches no trigger are ignored.
        if (isCancelEvent(event)) {
            // The consumer must be set, through the constructor or setConsumer, before a matching
            // event arrives; it is called here without a null check.
            theTriggerConsumer.triggerCanceled(event);
        } else if (isTriggerEvent(event)) {
            int delay = 0;
            ObjectId id = null;
            try {
                id = event.getObjectId();
                // A match was just found, so this throws only if the list changed between the
                // check and the lookup.
                delay = get_trigger_delay_time(id); // can throw InvalidObjectId
                theTriggerConsumer.triggerOccurred(event, delay);
            } catch (InvalidObjectIdException e) {
                if (M11Debug.Critical) M11Debug.log("update: bad trigger.  oid: " + id + " delay time " + delay);
            }
        }
    }


   /**
    * @return TheTriggers collection.
    */
    public Vector getTriggers(){
        // This is the live list; changing it directly skips the unregister and re-register steps
        // in addTrigger and removeTrigger.
        return theTriggers;
    }


   /**
    * Add a VariableBinding to the list of triggers that should be tracked.
    *
    * @param vb is a VB specifiying an OID and an Integer value.
    */
    public void addTrigger(VariableBinding vb) {

        try {
            // Any earlier entry with the same object id is dropped first, so each id keeps one
            // delay and the newest one wins.
            delete_trigger(vb);
            if (theEventProducer != null) {
                // The list changes only while this consumer is unregistered, and registration
                // follows the change. If unregistering throws, the old entry is already gone and
                // the new one is not added. If re-registering throws, the new entry stays stored
                // but the consumer is left unregistered.
                theEventProducer.unRegisterEventConsumer(this);
                theTriggers.addElement(vb);
                theEventProducer.registerEventConsumer(this);
            } else {
                theTriggers.addElement(vb);
            }
        } catch (RegistrationException e) {
            if (M11Debug.Critical) M11Debug.log("addTrigger failed " + e);
        }
    }


   /**
    * It shouldn't happen but if multiple requests specify the same id, only 1 will
    * end up being stored.  Thus just one call to remove it removes all of them.
    *
    * @param vb IN is the VariableBinding to remove.
    */
    public void removeTrigger(VariableBinding vb) {

        try {
            if (theEventProducer != null) {
                theEventProducer.unRegisterEventConsumer(this);
                delete_trigger(vb);
                theEventProducer.registerEventConsumer(this);
            } else {
                // With no producer, only the list changes; a later registerEventProducer registers
                // with whatever list is current.
                delete_trigger(vb);
            }
        } catch (RegistrationException e) {
            if (M11Debug.Critical) M11Debug.log("removeTrigger error " + e);
        }
    }


    /**
     * Unregister events so no update calls will be made.
     */
    public void stop() {
        try {
            // Because every Exception is caught, calling stop before any producer is registered
            // logs instead of throwing.
            theEventProducer.unRegisterEventConsumer(this);
        } catch (Exception e) {
            if (M11Debug.Critical) M11Debug.log("stop could not unregister with event producer: " + e);
        }
    }


    /**
     * Finds the Oid matching the input and returns its value.
     * @param inOID IN the oid to compare to.
     *
     * @return an Integer value.
     *
     * @throws InvalidObjectIdException if no match was found.
     */
   private int get_trigger_delay_time(ObjectId inOID) throws InvalidObjectIdException  {

        int results = 0;
        Enumeration triggers = theTriggers.elements();
        boolean hasBeenFound = false;

        while (triggers.hasMoreElements()  && hasBeenFound==false) {
            VariableBinding elem = (VariableBinding)triggers.nextElement();
            if (elem.getObjectId().equals(inOID)) {
                // The stored value must be an Integer, or this cast throws ClassCastException. The
                // first matching entry wins.
                results = ((Integer)elem.getValue()).intValue();
                hasBeenFound = true;
            }
        }

        if (!hasBeenFound) {
            if (M11Debug.Critical) M11Debug.log("get_trigger_delay_time error " + inOID);
            throw new InvalidObjectIdException();
        }
        return results;
    }


   /**
    * Compares triggers against the current event.  If a match is found, it indicates that
    * this event is meant to cancel the trigger.
    *
    * @param event IN.
    * @return true if the inbound event is inactive and matches the oid of one of the collected
    * trigger events.  False otherwise.
    */
    private boolean isCancelEvent(Event event) {

        boolean results = false;

        if (event.isActive() == false) {
            Enumeration triggers = theTriggers.elements();
            ObjectId inOID = event.getObjectId();
            while (triggers.hasMoreElements()) {
                VariableBinding trigger = (VariableBinding)triggers.nextElement();
                if (inOID.equals(trigger.getObjectId())) {
                    results = true;
                }
            }
        }
        return results;
    }


   /**
    * Determines if this is an event which will trigger an action.
    * @param event IN is the event to test.
    * @return true if its a trigger event, false otherwise.
    */
    private boolean isTriggerEvent(Event event) {

        boolean results = false;

        if (event.isActive()) {
            Enumeration triggers = theTriggers.elements();
            ObjectId inOID = event.getObjectId();
            while (triggers.hasMoreElements()) {
                VariableBinding trigger = (VariableBinding)triggers.nextElement();
                if (inOID.equals(trigger.getObjectId())) {
                    results = true;
                }
            }
        }
        return results;
    }


   /**
    * Deletes every trigger whose oid matches the given VariableBinding's oid.
    * @param vb IN
    */
    private void delete_trigger(VariableBinding vb) {

        int size = theTriggers.size();
        boolean isDeleted = false;

        // isDeleted is never set, so the scan covers the whole list and removes every match, not
        // just the first.
        for (int i=0; i<=size-1 && isDeleted==false; i++) {
            VariableBinding trigger = (VariableBinding)theTriggers.elementAt(i);
            if (vb.getObjectId().equals(trigger.getObjectId())) {
                theTriggers.removeElementAt(i);
                // restart the scan from the beginning after a removal
                i = -1;
                size = theTriggers.size();
            }
        }
    }


}
