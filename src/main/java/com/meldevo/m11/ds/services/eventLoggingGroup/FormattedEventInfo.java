/*
 * Serializable bean for one logged event as shown in a locale: its text, date and object id. The
 * no-argument constructor leaves all three null until the setters fill them.
 */
package com.meldevo.m11.ds.services.eventLoggingGroup;

import com.meldevo.m11.arch.ObjectId;

import java.io.Serializable;
import java.util.Date;

/**
 * A logged event formatted for a locale: its text, time and object id.
 */
public class FormattedEventInfo implements Serializable
{
    /**
     * Explicit version id; changing it makes a standard ObjectInputStream reject instances
     * serialized before the change.
     */
    private static final long serialVersionUID = 1L;

    private String theEventText;
    /**
     * setDate stores the Date object it is given without copying it, so a caller that changes that
     * Date later changes this event.
     */
    private Date theDate;
    private ObjectId theObjectId;

    public FormattedEventInfo()
    {
    }

    public String getEventText()
    {
        return theEventText;
    }

    public void setEventText(String anEventText)
    {
        theEventText = anEventText;
    }

    public Date getDate()
    {
        return theDate;
    }

    public void setDate(Date aDate)
    {
        theDate = aDate;
    }

    public ObjectId getObjectId()
    {
        return theObjectId;
    }

    public void setObjectId(ObjectId anObjectId)
    {
        theObjectId = anObjectId;
    }
}
