package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.EventFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Common part of the power source's state data objects: the name, the OIDs served and the events made on a change.
 */
public abstract class BaseStateDataObject implements IDataObject {

    protected static final Availability kAvailable = Availability.AVAILABLE;
    protected static final Availability kNotAvailable = Availability.UNAVAILABLE;

    private String theDataObjectName = "";
    private final Vector<ObjectId> theSupportedOids = new Vector<ObjectId>();

    protected void setDataObjectName(String aName) {
        theDataObjectName = aName;
    }

    public String getDataObjectName() {
        return theDataObjectName;
    }

    protected void addSupportedOid(ObjectId anOid) {
        theSupportedOids.addElement(anOid);
    }

    /**
     * null is never supported. The Vector allows duplicates, which makes no difference to this
     * test.
     */
    public boolean supportsOid(ObjectId anOid) {
        return anOid != null && theSupportedOids.contains(anOid);
    }

    /**
     * The Enumeration reads the live Vector, not a copy.
     */
    public Enumeration<ObjectId> getSupportedOids() {
        return theSupportedOids.elements();
    }

    /** An active event with the power source's event text. */
    protected Event makeEvent(ObjectId anEventId) {
        return new Event(anEventId, true, EventFormatter.getEventFormatter());
    }

    /** Adds the clearing (inactive) event of the previous event, if there was one. */
    protected void undoLastEvent(Vector anEventVector, Event aLastEvent) {
        if (aLastEvent != null && aLastEvent.isActive()) {
            anEventVector.addElement(new Event(aLastEvent.getObjectId(), false, EventFormatter.getEventFormatter()));
        }
    }
}
