package com.meldevo.m11.components.SmartEventHandler.EventRules;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.SmartEventHandler.EventFormatter;
import com.meldevo.m11.ds.Consolidator.SmartEvents.ConfirmExtendedUndervoltage;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.SmartBoostEnabled;
import com.meldevo.m11.ds.events.internalEvents.checkSmartEventStatus;
import com.meldevo.m11.ds.events.smartEvents.ExtendedUndervoltage;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExtendedUndervoltageRule extends BaseEventRule implements IEventRule
{
    //-- Set up log4j
    static private Logger logger = LogManager.getLogger(ExtendedUndervoltageRule.class);

    private static final ComponentID kComponentID = new ComponentID("ExtendedUnderVoltage");
    //-- Components of a smart Event. They are used for retreiving permenent storage info.
    private static final String kTimerPeriod = "TimePeriod";
    private static final long kTimePeriodDefault = 1000L * 60L * 60L;

    //-- Abrivated name for the event. This name is used restrict streem of events.
    private static final String kRuleName = "ExtendedUndervoltage";

    //--
    //-- Smart boost activation times. If one of them is older than the time
    //-- period, an extended under voltage has ocured.
    //--
    private Vector<Date> history = new Vector<Date>(1);//!< history of events
    private Long theTimePeriod;  //!< Current time Threshold

    //-----------------------------------------------------------------------------------------------------
    /** Constructor where the permanent storage is passed in. */
    //-----------------------------------------------------------------------------------------------------
    public ExtendedUndervoltageRule(IPermanentStorage inPermanentStorage)
    {
        super(inPermanentStorage);
        initalizeThresholds(inPermanentStorage);
    }

    //-----------------------------------------------------------------------------------------------------
    /** Process the event to determin if we should trigger a event */
    //-----------------------------------------------------------------------------------------------------
    public synchronized Vector<Event> processEvent(Event ine)
    {
        Vector<Event> events = new Vector<Event>();
        Object c = null;

        //--
        //-- See if we have a SmartBoostEnabled event
        //--
        if (ine.getObjectId().equals(SmartBoostEnabled.kOid))
        {
            logger.debug("SmartBoostEnabled");
            if (history == null)
            {
                history = new Vector<Date>(1);
                theEventActiveStatus = false;
            }

            //--
            //-- Add the event to history. We don't save events where it goes
            //-- from On to Off
            //--
            if (ine.isActive())
            {
                Date currentDate = ine.getTimestamp();
                history.add(currentDate);
            }
            //--
            //-- If the Smart boost is turned off, then reset the history, and turn
            //-- off the event if it was turned on
            //--
            else
            {
                history.removeAllElements();

                //--
                //-- If the event was creating, turn it off
                //--
                if (theEventActiveStatus)
                {
                    logger.debug("Coming off extended undervoltage");
                    events.add(new Event(ExtendedUndervoltage.kOid, false, EventFormatter.getEventFormatter()));
                    theEventActiveStatus = false;
                }
            }
        }
        //--
        //-- See if we have a checkSmartEventStatus
        //--
        else if (ine.getObjectId().equals(checkSmartEventStatus.kOid))
        {
            logger.debug("checkSmartEventStatus");
            //-- The oldest date that we are looking for.
            Date oldestAcceptedDate = new Date(new Date().getTime() - theTimePeriod);

            if (history != null)
            {
                Iterator itr = history.iterator();

                while (itr.hasNext() && !theEventActiveStatus)
                {
                    Date currentDate = (Date) itr.next();

                    //--
                    //-- See if the current data is before the oldest date that we need in our list
                    //--
                    if (currentDate.compareTo(oldestAcceptedDate) < 0)
                    {
                        logger.debug("Going into extended undervoltage ");
                        events.add(new Event(ExtendedUndervoltage.kOid, true, EventFormatter.getEventFormatter()));
                        theEventActiveStatus = true;
                    }
                }
            }
        }

        return (events);
    }

    //-----------------------------------------------------------------------------------------------------
    /** Returns the Rule name of this Event method */
    //-----------------------------------------------------------------------------------------------------
    public String getRuleName()
    {
        return kRuleName;
    }

    //-----------------------------------------------------------------------------------------------------
    /*!
     * Returns the suported Oids that can be started or stopped by this rule
     */
    //-----------------------------------------------------------------------------------------------------
    public Vector<ObjectId> getSupportedOids()
    {
        Vector<ObjectId> list = new Vector<ObjectId>();
        list.add(ExtendedUndervoltage.kOid);
        list.add(ConfirmExtendedUndervoltage.kOid);
        return list;
    }

    //-----------------------------------------------------------------------------------------------------
    /*!
     * Method that would be used to store a reference of the data source.
     */
    //-----------------------------------------------------------------------------------------------------
    public void setDataSource(IDataSource source)
    {
        //-- No data source needed for this rule
    }

    //-----------------------------------------------------------------------------------------------------
    /** Confirms the extended under voltage event and turns it off */
    //-----------------------------------------------------------------------------------------------------
    public Event setValue(ObjectId inObjectId)
            throws InvalidObjectIdException, InvalidValueException
    {
        //-- See if it is a request to confirm the extended undervoltage event
        if (inObjectId.equals(ConfirmExtendedUndervoltage.kOid))
        {
            //-- See if we can turn off the states.
            if (!theEventActiveStatus)
            {
                throw new InvalidValueException();
            }

            //-- Clear all of current objects data
            if (history != null)
            {
                history.removeAllElements();
            }

            theEventActiveStatus = false;

            Event event = new Event(ExtendedUndervoltage.kOid, false, EventFormatter.getEventFormatter());
            theEventActiveStatus = false;
            return event;

        }

        //--
        //-- We aren't suported. Throw a not suported event.
        //--
        throw new InvalidObjectIdException();
    }

    //---------------------------------------------------------------------------------
    /*!
     * The purpose of this method is to read in the threshold Values for This feture.
     *
     * \param inPermanentStorage   IN A reference to the writable permanent storage.
     */
    //---------------------------------------------------------------------------------
    private void initalizeThresholds(IPermanentStorage inPermanentStorage)
    {
        //-- Time Period
        try
        {
            theTimePeriod = (Long) inPermanentStorage.readData(kComponentID, kTimerPeriod);
        }
        catch (Exception e)
        {
            //-- Use default value
            theTimePeriod = kTimePeriodDefault;
        }
        logger.debug("Thresholds:" + theTimePeriod);
    }
}
