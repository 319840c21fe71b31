package com.meldevo.m11.components.SmartEventHandler.EventRules;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.SmartEventHandler.EventFormatter;
import com.meldevo.m11.ds.Consolidator.SmartEvents.ConfirmExtendedOvervoltage;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.SmartTrimEnabled;
import com.meldevo.m11.ds.events.internalEvents.checkSmartEventStatus;
import com.meldevo.m11.ds.events.smartEvents.ExtendedOvervoltage;

import java.net.InetAddress;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Raises ExtendedOvervoltage when a smart-trim activation timestamp stays in history longer than
 * the time period, checked on each checkSmartEventStatus. The alarm is cleared when smart trim
 * turns off or when ConfirmExtendedOvervoltage is set.
 */
public class ExtendedOvervoltageRule extends BaseEventRule implements IEventRule
{
    //-- Set up log4j
    static private Logger logger = LogManager.getLogger(ExtendedOvervoltageRule.class);

    private static final ComponentID kComponentID = new ComponentID("ExtendedOverVoltage");
    //-- Components of a smart Event. They are used for retreiving permenent storage info.
    private static final String kTimerPeriod = "TimePeriod";
    /**
     * Default period in milliseconds: 1000 * 60 * 60 = 3,600,000, one hour.
     */
    private static final long kTimePeriodDefault = 1000L * 60L * 60L;

    //-- Abrivated name for the event. This name is used restrict streem of events.
    private static final String kRuleName = "ExtendedOvervoltage";

    //--
    //-- Smart trim activation times. If one of them is older than the time
    //-- period, an extended over voltage has ocured.
    //--
    private Vector<Date> history = null;//!< history of events
    /**
     * Period in milliseconds, read from permanent storage at construction or defaulted.
     */
    private Long theTimePeriod;  //!< Current time Threshold

    //-----------------------------------------------------------------------------------------------------
    /** Constructor where the permanent storage is passed in. */
    //-----------------------------------------------------------------------------------------------------
    public ExtendedOvervoltageRule(IPermanentStorage inPermanentStorage)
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
        //-- See if we have a EnableSmartTrimEvent
        //--
        if (ine.getObjectId().equals(SmartTrimEnabled.kOid))
        {
            // History is created on the first SmartTrimEnabled event. Until then, status checks
            // find nothing and raise nothing.
            if (history == null)
            {
                history = new Vector<Date>();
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
            //-- If the Smart trim is turned off, then reset the history, and turn
            //-- off the event if it was turned on
            //--
            else
            {
                // Any later activation starts a fresh period, because older activations are
                // forgotten here.
                history.removeAllElements();

                //--
                //-- If the event was creating, turn it off
                //--
                if (theEventActiveStatus)
                {
                    // The off event is sent only when the alarm is on, so repeated turn-offs emit
                    // nothing.
                    logger.debug("Coming off extended overvoltage");
                    events.add(new Event(ExtendedOvervoltage.kOid, false, EventFormatter.getEventFormatter()));
                    theEventActiveStatus = false;
                }
            }
        }
        //--
        //-- See if we have a checkSmartEventStatus
        //--
        else if (ine.getObjectId().equals(checkSmartEventStatus.kOid))
        {
            //-- The oldest date that we are looking for.
            Date oldestAcceptedDate = new Date(new Date().getTime() - theTimePeriod);

            // Example: the check runs at 10:00 with a one-hour period, so the cutoff is 09:00. An
            // activation stamped 08:59 raises the alarm.
            if (history != null)
            {
                Iterator itr = history.iterator();

                // Stops once the alarm is on, so a check emits at most one "on" event and never
                // repeats it while the alarm stays active.
                while (itr.hasNext() && !theEventActiveStatus)
                {
                    Date currentDate = (Date) itr.next();

                    //--
                    //-- See if the current data is before the oldest date that we need in our list
                    //--
                    if (currentDate.compareTo(oldestAcceptedDate) < 0)
                    {
                        logger.debug("Going into extended overvoltage ");
                        events.add(new Event(ExtendedOvervoltage.kOid, true, EventFormatter.getEventFormatter()));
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
        list.add(ExtendedOvervoltage.kOid);
        // The confirm OID is listed so that setValue requests for it are routed to this rule.
        list.add(ConfirmExtendedOvervoltage.kOid);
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
    /** Confirms the extended over voltage event and turns it off */
    //-----------------------------------------------------------------------------------------------------
    public Event setValue(ObjectId inObjectId)
            throws InvalidObjectIdException, InvalidValueException
    {
        //-- See if it is a request to confirm the extended Overvoltage event
        if (inObjectId.equals(ConfirmExtendedOvervoltage.kOid))
        {
            //-- See if we can turn off the states.
            if (!theEventActiveStatus)
            {
                // Confirming when the alarm is not active is rejected, and no state changes.
                throw new InvalidValueException();
            }

            //-- Clear all of current objects data
            if (history != null)
            {
                // Clears the old activations so the next status check does not raise the alarm
                // again from the same timestamps.
                history.removeAllElements();
            }

            theEventActiveStatus = false;

            return new Event(ExtendedOvervoltage.kOid, false, EventFormatter.getEventFormatter());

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
            // Any failure here, including a stored value that is not a Long, falls back to the
            // one-hour default.
            theTimePeriod = (Long) inPermanentStorage.readData(kComponentID, kTimerPeriod);
        }
        catch (Exception e)
        {
            //-- Use default value
            theTimePeriod = kTimePeriodDefault;
        }
    }
}
