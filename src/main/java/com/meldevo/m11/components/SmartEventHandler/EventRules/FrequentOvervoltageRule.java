package com.meldevo.m11.components.SmartEventHandler.EventRules;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.SmartEventHandler.EventFormatter;
import com.meldevo.m11.ds.Consolidator.SmartEvents.ConfirmFrequentOvervoltage;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.SmartTrimEnabled;
import com.meldevo.m11.ds.events.internalEvents.checkSmartEventStatus;
import com.meldevo.m11.ds.events.smartEvents.FrequentOvervoltage;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Raises FrequentOvervoltage when smart trim activations reach a max threshold in the short or the
 * long window. It clears the event when both counts fall below their min thresholds, or when a
 * confirmation arrives through setValue. Because max is above min, the event does not toggle on
 * every new activation.
 */
public class FrequentOvervoltageRule extends BaseEventRule implements IEventRule
{
    //-- Set up log4j
    static private Logger logger = LogManager.getLogger(FrequentOvervoltageRule.class);

    /**
     * Key under which the thresholds are read from permanent storage, and the id passed to
     * addEvent for every state change.
     */
    private static final ComponentID kComponentID = new ComponentID("FrequentOverVoltage");
    //-- Thershould strings . They are used for retreiving permenent storage info.
    private static final String kShortMaxThreshold = "ShortMaxThreshold";
    private static final String kShortMinThreshold = "ShortMinThreshold";
    private static final String kLongMaxThreshold = "LongMaxThreshold";
    private static final String kLongMinThreshold = "LongMinThreshold";
    private static final String kShortTimePeriod = "ShortTimePeriod";
    private static final String kLongTimePeriod = "LongTimePeriod";
    /**
     * Defaults used when a stored value is missing or cannot be cast. The event is raised at 5
     * activations per day or 15 per week, and cleared only when there are fewer than 2 per day and
     * fewer than 7 per week.
     */
    private static final int kShortMaxThresholdDefault = 5;
    private static final int kShortMinThresholdDefault = 2;
    private static final int kLongMaxThresholdDefault = 15;
    private static final int kLongMinThresholdDefault = 7;
    /**
     * Window lengths in milliseconds. Each check subtracts them from the current time to find the
     * oldest timestamp that still counts.
     */
    private Long theShortTimePeriod;
    private Long theLongTimePeriod;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which still fits in an int. The long default multiplies by
     * 7L, so 604,800,000 is computed as a long.
     */
    private static final long kShortPeriodDefault = 1000 * 60 * 60 * 24; // 1 Day
    private static final long kLongPeriodDefault = kShortPeriodDefault * 7L; // 1 Week
    private Integer theShortMaxThreshold;
    private Integer theShortMinThreshold;
    private Integer theLongMaxThreshold;
    private Integer theLongMinThreshold;

    //-- Abrivated name for the event. This name is used restrict streem of events.
    private static final String kRuleName = "FrequentOvervoltage";

    //--
    //-- Smart trim activation times. They are counted over a short and a long
    //-- period and compared with the thresholds to determan if a frequent over
    //-- voltage has ocured.
    //--
    private Vector<Date> history = null;//!< history of events
    //!< Current state of the Event

    //-----------------------------------------------------------------------------------------------------
    /** Constructor where the permanent storage is passed in. */
    //-----------------------------------------------------------------------------------------------------
    public FrequentOvervoltageRule(IPermanentStorage inPermanentStorage)
    {
        super(inPermanentStorage);
        // Thresholds are read only here, so values changed in storage later are not seen by this
        // instance.
        initalizeThresholds();
    }

    //-----------------------------------------------------------------------------------------------------
    /** Process the event to determin if we should trigger a event */
    //-----------------------------------------------------------------------------------------------------
    public synchronized Vector<Event> processEvent(Event ine)
    {
        // An empty result means no state transition. At most one event is added per call.
        Vector<Event> events = new Vector<Event>(1);
        Object c = null;

        //--
        //-- See if we have a EnableSmartTrimEvent
        //--
        if (ine.getObjectId().equals(SmartTrimEnabled.kOid))
        {
            logger.debug("SmartTrim Enabled");

            // History is created on the first SmartTrimEnabled event, and the inactive state is
            // recorded at that point. Until then, checkSmartEventStatus does nothing.
            if (history == null)
            {
                history = new Vector<Date>(1);
                addEvent(kComponentID, false);
            }

            //--
            //-- Add the event to history. We don't save events where it goes
            //-- from On to Off
            //--
            if (ine.isActive())
            {
                // Only activations are stored, but a deactivation still re-evaluates both
                // conditions below. Timestamps are never removed; old ones simply fall outside
                // both windows.
                history.add(ine.getTimestamp());
            }

            //-- See if the current confured in the frequent event state or not.
            if (isFrequentOvervoltage(history) && !theEventActiveStatus)
            {
                logger.debug("Creating event for freq over voltage");
                events.add(new Event(FrequentOvervoltage.kOid, true, EventFormatter.getEventFormatter()));
                addEvent(kComponentID, true);
                theEventActiveStatus = true;
            }
            //--
            //-- See if the smart trim should be restored
            //--
            else if (isReturnedFromFrequentOvervoltage(history) && theEventActiveStatus)
            {
                System.out.println("Creating event for coming off freq over voltage");
                events.add(new Event(FrequentOvervoltage.kOid, false, EventFormatter.getEventFormatter()));
                addEvent(kComponentID, false);
                theEventActiveStatus = false;
            }

        }

        //--
        //-- See if we have a checkSmartEventStatus
        //--
        else if (ine.getObjectId().equals(checkSmartEventStatus.kOid))
        {
            logger.debug("checkSmartEventStatus");
            // The timer path only clears and never raises. Without new activations the counts can
            // only drop as time passes, so a raise can only follow a SmartTrimEnabled event.
            if ((history != null) && theEventActiveStatus)
            {
                //-- See if it is time to return from Frequent Overvoltage
                if (isReturnedFromFrequentOvervoltage(history))
                {
                    logger.debug("Creating event for coming off freq over voltage");
                    events.add(new Event(FrequentOvervoltage.kOid, false, EventFormatter.getEventFormatter()));
                    addEvent(kComponentID, false);
                    theEventActiveStatus = false;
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
        list.add(FrequentOvervoltage.kOid);
        list.add(ConfirmFrequentOvervoltage.kOid);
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
    /** Confirms the frequent over voltage event and turns it off */
    //-----------------------------------------------------------------------------------------------------
    public Event setValue(ObjectId inObjectId)
            throws InvalidObjectIdException, InvalidValueException
    {
        //-- See if it is a request to confirm the frequent Overvoltage event
        if (inObjectId.equals(ConfirmFrequentOvervoltage.kOid))
        {
            //-- See if we can turn off the states.
            if (!theEventActiveStatus)
            {
                // A confirmation while nothing is active is rejected, so a clearing event is never
                // produced twice.
                throw new InvalidValueException();
            }

            // History is left untouched. If the counts are still at a max threshold, the next
            // SmartTrimEnabled event raises the event again at once.
            Event event = new Event(FrequentOvervoltage.kOid, false, EventFormatter.getEventFormatter());

            //-- Event is turned off
            addEvent(kComponentID, false);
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
     * The purpose of this method is to determine if we have a Frequent Over Voltage.
     */
    //---------------------------------------------------------------------------------
    private boolean isFrequentOvervoltage(Vector inVector)
    {
        // A timestamp counts only when it is strictly later than now minus the period, so one
        // exactly at the window start is excluded. With the defaults, 5 activations in the last 24
        // h or 15 in the last 7 days return true. An empty history gives counts of 0 and returns
        // false.
        boolean result = false;

        //--
        //-- Create the date objects where we start to look for events
        //--
        Date oldestLongAcceptedDate = new Date(new Date().getTime() - theLongTimePeriod);
        Date oldestShortAcceptedDate = new Date(new Date().getTime() - theShortTimePeriod);

        //--
        //-- Loop through all of the events and determine if we have enough event to cause a frequent overvoltage.
        //--
        Iterator itr = inVector.iterator();
        int shortPeroidCount = 0;
        int longPeroidCount = 0;

        while (itr.hasNext())
        {
            Date currentDate = (Date) itr.next();

            //-- Determine if this is a short peroid time stamp
            if (currentDate.compareTo(oldestShortAcceptedDate) > 0)
            {
                shortPeroidCount++;
            }

            //-- Determine if this is a Long peroid time stamp
            if (currentDate.compareTo(oldestLongAcceptedDate) > 0)
            {
                longPeroidCount++;
            }
        }

        //--
        //-- See if we have a freq over Voltage
        //--
        if ((shortPeroidCount >= theShortMaxThreshold) || (longPeroidCount >= theLongMaxThreshold))
        {
            result = true;
        }

        logger.debug("isFrequentOvervoltage:" + result);

        return (result);
    }

    //---------------------------------------------------------------------------------
    /*!
     * The purpose of this method is to determine if we have return from a Frequent Over Voltage event
     */
    //---------------------------------------------------------------------------------
    private boolean isReturnedFromFrequentOvervoltage(Vector inVector)
    {
        // True only when both counts are below their min thresholds. An empty history always
        // returns true. With the defaults, 1 activation today and 6 this week returns true, while
        // 2 today returns false.
        boolean result = false;

        //--
        //-- Create the date objects where we start to look for events
        //--
        Date oldestShortAcceptedDate = new Date(new Date().getTime() - theShortTimePeriod);
        Date oldestLongAcceptedDate = new Date(new Date().getTime() - theLongTimePeriod);

        //--
        //-- Loop through all of the events and count them for the short and the long period.
        //--
        Iterator itr = inVector.iterator();
        int shortPeroidCount = 0;
        int longPeroidCount = 0;

        while (itr.hasNext())
        {
            Date currentDate = (Date) itr.next();

            //-- Determine if this is a short peroid time stamp
            if (currentDate.compareTo(oldestShortAcceptedDate) > 0)
            {
                shortPeroidCount++;
            }

            //-- Determine if this is a Long peroid time stamp
            if (currentDate.compareTo(oldestLongAcceptedDate) > 0)
            {
                longPeroidCount++;
            }
        }

        //--
        //-- See if we have returned from a freq over Voltage
        //--
        if ((shortPeroidCount < theShortMinThreshold) &&
                (longPeroidCount < theLongMinThreshold))
        {
            result = true;
        }
        logger.debug("isReturnedFromFrequentOvervoltage:" + result);

        return (result);
    }

    //---------------------------------------------------------------------------------
    /*!
     * The purpose of this method is to read in the threshold Values for This feture.
     */
    //---------------------------------------------------------------------------------
    private void initalizeThresholds()
    {
        //--
        //-- Read exiting configuration properties if it the exist.
        //--

        //-- Short Max Threshold
        try
        {
            // Each value must be stored as an Integer. Any exception, including a missing entry or
            // a ClassCastException, falls back to the default for that value only, so one bad
            // entry leaves the others as read.
            theShortMaxThreshold = (Integer) thePermanentStorage.readData(kComponentID, kShortMaxThreshold);
        }
        catch (Exception e)
        {
            //-- Use default value
            theShortMaxThreshold = kShortMaxThresholdDefault;
        }

        //-- Short Min Threshold
        try
        {
            theShortMinThreshold = (Integer) thePermanentStorage.readData(kComponentID, kShortMinThreshold);
        }
        catch (Exception e)
        {
            //-- Use default value
            theShortMinThreshold = kShortMinThresholdDefault;
        }

        //-- Long Max Threshold
        try
        {
            theLongMaxThreshold = (Integer) thePermanentStorage.readData(kComponentID, kLongMaxThreshold);
        }
        catch (Exception e)
        {
            //-- Use default value
            theLongMaxThreshold = kLongMaxThresholdDefault;
        }

        //-- Long Min Threshold
        try
        {
            theLongMinThreshold = (Integer) thePermanentStorage.readData(kComponentID, kLongMinThreshold);
        }
        catch (Exception e)
        {
            //-- Use default value
            theLongMinThreshold = kLongMinThresholdDefault;
        }

        //-- Short Time Period
        try
        {
            // The periods must be stored as Long. A stored Integer fails the cast, and the default
            // period is used instead.
            theShortTimePeriod = (Long) thePermanentStorage.readData(kComponentID, kShortTimePeriod);
        }
        catch (Exception e)
        {
            //-- Use default value
            theShortTimePeriod = kShortPeriodDefault;
        }

        //-- Long Time Period
        try
        {
            theLongTimePeriod = (Long) thePermanentStorage.readData(kComponentID, kLongTimePeriod);
        }
        catch (Exception e)
        {
            //-- Use default value
            theLongTimePeriod = kLongPeriodDefault;
        }

        // Logs the effective values, whether read from storage or defaulted.
        logger.debug("Thresholds:" + theShortMaxThreshold + "," + theShortMinThreshold + "," + theLongMaxThreshold + "," +
                theLongMinThreshold + "," + theShortTimePeriod + "," + theLongTimePeriod);
    }
}
