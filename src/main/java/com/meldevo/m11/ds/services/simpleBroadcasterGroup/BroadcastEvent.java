/*
 * Holds one broadcast registration made of an event ObjectId, a periodic interval and a type code,
 * and can be serialized. Equality depends on the event identifier alone, while toString renders
 * all three values as colon-separated text.
 */
package com.meldevo.m11.ds.services.simpleBroadcasterGroup;

import com.meldevo.m11.arch.ObjectId;

import java.io.Serializable;

/**
 * An event registered for broadcasting. The type is 1 for "specific",
 * 2 for "all" and anything else for "both".
 */
public class BroadcastEvent implements Serializable
{
    private int thePeriodicInterval; 

    private ObjectId theEventOid; 

    private int theType = 0; 

    public BroadcastEvent(ObjectId eventoid,int periodicinterval,int type)
    {
        theEventOid = eventoid;
        thePeriodicInterval = periodicinterval;
        theType = type;
    } 

    /**
     * Defaults the interval to 0 and the type to 1, so toString shows the event id followed by
     * ":specific:0".
     */
    public BroadcastEvent(ObjectId eventoid)
    {
        theEventOid = eventoid;
        thePeriodicInterval = 0;
        theType = 1;
    } 
    
    /**
     * Only the event ObjectIds are compared, and interval and type are ignored. Two registrations
     * of the same event with intervals 10 and 60 are therefore equal, and any non-BroadcastEvent
     * argument gives false.
     */
    public boolean equals(Object obj)
    {
        boolean result = false;
        
        if (obj instanceof BroadcastEvent)
        {
            ObjectId eventbeingcompared = ((BroadcastEvent)obj).getEventOid();
            if ( theEventOid.equals(eventbeingcompared))
            {
                result = true;
            }
        }
        
        return result;
    }
    
    public String toString()
    {
        String result = theEventOid.toString() + ":";
        // For example, type 2 with interval 30 gives "<oid>:all:30", and type 0 or 7 falls through
        // to "both".
        if ( theType == 1 )
        {
            result += "specific:";
        }
        else
        {
            if ( theType == 2 )
            {
                result += "all:";
            }
            else
            {
                result += "both:";
            }
        }
        result += thePeriodicInterval;
        return result;
    } 

    public ObjectId getEventOid()
    {
        return theEventOid;
    } 

    public int getPeriodicInterval()
    {
        return thePeriodicInterval;
    } 

    public int getBroadcastType()
    {
        return theType;
    } 
} /* End Class BroadcastEvent */
