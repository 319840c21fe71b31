/*
 * Abstract base for event rules. It holds a permanent-storage reference and an active flag that
 * subclasses update. getValue reports the flag as the text "true" or "false", and setValue rejects
 * every object id. addEvent saves a component's event state to storage and returns whether the
 * write succeeded.
 */
package com.meldevo.m11.components.SmartEventHandler.EventRules;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.storage.IPermanentStorage;

abstract class BaseEventRule
{

    /**
     * Stays null when the no-argument constructor is used.
     */
    protected IPermanentStorage thePermanentStorage;

    protected String theEventName;		//!< A abrivated event nmae
    /**
     * Key that addEvent writes each component's state under.
     */
    private static final String kEventActiveList = "EventActiveList";

    /**
     * Starts false. Subclasses turn it on and off as their event starts and ends.
     */
    protected boolean theEventActiveStatus = false;

    //-----------------------------------------------------------------------------------------------------
    /** Constructor where the permanent storage is passed in. */
    //-----------------------------------------------------------------------------------------------------
    public BaseEventRule(IPermanentStorage inPermanentStorage)
    {
        thePermanentStorage = inPermanentStorage;
    }

    //-----------------------------------------------------------------------------------------------------
    /** Constructor without permanent storage. */
    //-----------------------------------------------------------------------------------------------------
    public BaseEventRule()
    {
    }

    //-----------------------------------------------------------------------------------------------------
    /** Returns the active status of the event as a string */
    //-----------------------------------------------------------------------------------------------------
    public Object getValue(ObjectId inObjectId)
    {
        //--
        //-- Return the active status of the object
        //--
        return "" + theEventActiveStatus;
    }

    //-----------------------------------------------------------------------------------------------------
    /** Method is not supported on these Rule objects */
    //-----------------------------------------------------------------------------------------------------
    public Event setValue(ObjectId inObjectId) throws InvalidObjectIdException, InvalidValueException
    {
        // Any object id is refused here. Rules that accept a confirm id override this method.
        throw new InvalidObjectIdException();
    }

    //-----------------------------------------------------------------------------------------------------
    /** Add the event to the list of generated events */
    //-----------------------------------------------------------------------------------------------------
    public boolean addEvent(ComponentID inComponentID, boolean inEventState)
    {
        boolean returnStatus = true;

        try
        {
            // The boolean goes under the fixed key for the given component.
            thePermanentStorage.writeData(inComponentID, kEventActiveList, inEventState);
        }
        catch (Exception e)
        {
            // Any exception is caught here, including the one from a null storage. The caller sees
            // false instead of an exception.
            returnStatus = false;
        }

        return returnStatus;
    }

}
