package com.meldevo.m11.ds.services.ShutdownBehavior;

import com.meldevo.m11.arch.ObjectId;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

/**
 * ScheduleShutdown is the ObjectId for the DataValue which enables or disables
 * the schedule shutdown capability.
 */

public class ScheduleShutdown implements Serializable
{
    /**
     * Changing this value makes previously serialized ScheduleShutdown objects fail to
     * deserialize.
     */
    private static final long serialVersionUID = 8684837519109626478L;
    /**
     * Suffix 2 under the ShutdownBehavior Group. ShutdownCondition uses 1 and ShutdownCommandFile
     * uses 3.
     */
    private static final String kUniqueOid = "2"; 

    /** ScheduleShutdown */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );

    /**
     * This is the master switch. While it is false, toString returns "false" no matter what
     * entries the schedule holds.
     */
    private boolean theEnable = false;
    /**
     * Holds only ScheduleEntry objects, and the readers cast them without checking.
     */
    private Vector theSchedule = new Vector();

    /**
     * Periodicity codes stored in each ScheduleEntry. The entry's toString prints any code other
     * than 0 or 1 as "never".
     */
    public static final int kNever = 2;
    public static final int kWeekly = 1;
    public static final int kDaily = 0;
    public static final String kNeverString = "never";
    public static final String kWeeklyString = "weekly";
    public static final String kDailyString = "daily";

    /**
     * getEnable() fetches the current value of theEnable
     *
     * @return current value of theEnable
     */
    public boolean getEnable()
    {
        return theEnable;
    }
    /**
     * setEnable() sets theEnable
     *
     * @param theEnable     Value to set into theEnable
     */
    public void setEnable( boolean theEnable )
    {
        this.theEnable = theEnable;
    }
    /**
     * addEntry() adds a new schedule Entry
     *
     * @param anEnable          Whether or not this shutdown is enabled
     * @param aPeriodicity      The periodicity with which to shutdown
     * @param aStartDate        The start date/time in GMT
     * @param aLengthMinutes    The length of the shutdown in minutes
     */
    public void addEntry( boolean anEnable, int aPeriodicity,
                          Date aStartDate, long aLengthMinutes )
    {
        // Uses an empty name and a new empty outlet-group list, so an entry created this way never
        // has a null list.
        addEntry( anEnable, aPeriodicity, aStartDate, aLengthMinutes, "", new ArrayList<Integer>() );
    }

    /**
     * addEntry() adds a new schedule Entry
     *
     * @param anEnable          Whether or not this shutdown is enabled
     * @param aPeriodicity      The periodicity with which to shutdown
     * @param aStartDate        The start date/time in GMT
     * @param aLengthMinutes    The length of the shutdown in minutes
     */
    public void addEntry( boolean anEnable, int aPeriodicity,
                          Date aStartDate, long aLengthMinutes,
                          String name, ArrayList<Integer> theTargetedOutletGroups )
    {
        ScheduleEntry aNewEntry = new ScheduleEntry();

        // Adding an enabled entry turns the master switch on. Adding a disabled entry never turns
        // it off.
        if (anEnable == true)
            this.theEnable = true;

        aNewEntry.theEnable = anEnable;
        aNewEntry.thePeriodicity = aPeriodicity;
        aNewEntry.theStartDate = aStartDate;
        aNewEntry.theLengthMinutes = aLengthMinutes;
        aNewEntry.name = name;
        // The caller's list and Date are stored by reference, so later changes to either show up
        // in this entry.
        aNewEntry.theTargetedOutletGroups = theTargetedOutletGroups;
        theSchedule.add( aNewEntry );
    }
    /**
     * removeEntry() removes the provided schedule Entry
     *
     * @param anEnable          Whether or not this is enabled
     * @param aPeriodicity      The periodicity with which to shutdown
     * @param aStartDate        The start date/time in GMT
     * @param aLengthMinutes    The length of the shutdown in minutes
     */
    public void removeEntry( boolean anEnable, int aPeriodicity,
                             Date aStartDate, long aLengthMinutes )
    {
        // Matches only on enable, periodicity, start date and length; name and outlet groups are
        // ignored. Every matching entry is removed, not just the first. A null aStartDate matches
        // nothing. theEnable is left unchanged even when no entries remain.
        ScheduleEntry anExistingEntry = null;
        Iterator theSchedulerIterator = theSchedule.iterator();

        while ( theSchedulerIterator.hasNext() )
        {
            anExistingEntry = (ScheduleEntry) theSchedulerIterator.next();

            if ( anExistingEntry.theEnable == anEnable
              && anExistingEntry.thePeriodicity == aPeriodicity
              && anExistingEntry.theStartDate.equals( aStartDate )
              && anExistingEntry.theLengthMinutes == aLengthMinutes )
            {
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // loop is running.
                theSchedulerIterator.remove();
            }
        }
    }
    /**
     * iterator() returns an iterator over the currently stored schedule
     *
     * @return  The requested Iterator
     */
    public Iterator iterator()
    {
        // Iterates the live schedule, so calling remove() on this iterator deletes entries. Each
        // element must be cast to ScheduleEntry.
        return theSchedule.iterator();
    }
    /**
     * numEntries() returns the number of currently stored schedule Entries
     *
     * @return  The number of currently stored Entries
     */
    public int numEntries()
    {
        return theSchedule.size();
    }
    /**
     * getEntry() returns the ScheduleEntry at the given index.
     *
     * @param   anIndex     Index of the requested ScheduleEntry
     * @return  The ScheduleEntry corresponding to the given index
     */
    public ScheduleEntry getEntry( int anIndex )
    {
        // anIndex must be between 0 and numEntries()-1. Otherwise elementAt throws
        // ArrayIndexOutOfBoundsException.
        return (ScheduleEntry) theSchedule.elementAt( anIndex );
    }
    /**
     * toString() generates a string representation of this Object.
     *
     * <pre>
     * For a single running shutdown:
     *  periodicity|start date GMT|length in minutes|name|list of outlet groups
     * </pre>
     *
     * @return  The String representation of this object.  For instance:
     *          false
     *          or daily|03/07/2006 04:08:07|1440|name|[1, 2]
     *          or daily|03/07/2006 04:08:07|1440|name|[1, 2],weekly|03/07/2006 04:08:07|1440|name|[1, 2]
     */
    public String toString()
    {
        Iterator theSchedulerIterator = theSchedule.iterator();
        String aStr = new String();

        //if ScheduleShutdown is disabled or if no entries in schedule return false
        if ( !theEnable || numEntries() == 0 )
        {
            aStr = "false";
            return aStr;
        }

        while ( theSchedulerIterator.hasNext() )
        {
            ScheduleEntry aNewEntry = (ScheduleEntry) theSchedulerIterator.next();
            // A disabled entry renders as an empty string, but the comma is still added. For
            // example, entries that are enabled, disabled, enabled give "A,,B".
            aStr += aNewEntry.toString();
            if ( theSchedulerIterator.hasNext() )
                aStr += ",";
        }

        return aStr;
    }

    /**
     * ScheduleEntry is an inner class of Schedule.  It is meant to store
     * all pertinent information regarding a given scheduled shutdown
     */
    public class ScheduleEntry implements Serializable
    {
        /**
         * ScheduleEntry is a non-static inner class, so each entry keeps a reference to its
         * ScheduleShutdown, and serializing an entry serializes that object too. Changing this UID
         * breaks reading of stored entries.
         */
        private static final long serialVersionUID = 3225238401755107643L;
        /**
         * These fields are package-private and are filled directly by addEntry.
         */
        boolean theEnable;
        int thePeriodicity;
        Date theStartDate;
        long theLengthMinutes;
        String name;
        ArrayList<Integer> theTargetedOutletGroups;
        /**
         * getEnable() fetches the current value of theEnable
         *
         * @return current value of theEnable
         */
        public boolean getEnable()
        {
            return theEnable;
        }
        /**
         * getPeriodicity() fetches the current value of thePeriodicity
         *
         * @return current value of thePeriodicity
         */
        public int getPeriodicity()
        {
            return thePeriodicity;
        }
        /**
         * getStartDate() fetches the current value of theStartDate
         *
         * @return current value of theStartDate
         */
        public Date getStartDate()
        {
            return theStartDate;
        }
        /**
         * setName() sets name
         *
         * @param name   Value to set into name
         */
        public void setName( String name )
        {
            this.name = name;
        }
        /**
         * getName() fetches the current value of name
         *
         * @return current value of name
         */
        public String getName()
        {
            // toString reads the field directly, so a null name prints as "null" there rather than
            // "".
            return ( name != null ? name : "" );
        }
        /**
         * setStartDate() sets theStartDate
         *
         * @param theStartDate     Value to set into theStartDate
         */
        public void setStartDate( Date theStartDate )
        {
            this.theStartDate = theStartDate;
        }
        /**
         * getLengthMinutes() fetches the current value of theLengthMinutes
         *
         * @return current value of theLengthMinutes
         */
        public long getLengthMinutes()
        {
            return theLengthMinutes;
        }
        /**
         * getTargetedOutletGroups() fetches the current value of theTargetedOutletGroups
         *
         * @return current value of theTargetedOutletGroups
         */
        public ArrayList<Integer> getTargetedOutletGroups()
        {
            // Returns the stored list itself, not a copy. It is null if null was set.
            return this.theTargetedOutletGroups;
        }
        /**
         * setTargetedOutletGroups() sets theTargetedOutletGroups
         *
         * @param theTargetedOutletGroups     Value to set into theTargetedOutletGroups
         */
        public void setTargetedOutletGroups( ArrayList<Integer> theTargetedOutletGroups )
        {
            this.theTargetedOutletGroups = theTargetedOutletGroups;
        }

        public String toString()
        {
            String aStr = new String();
            SimpleDateFormat aDateFormat;

            // A disabled entry renders as an empty string.
            if ( !theEnable )
                return aStr;

            // A weekly 90-minute entry named backup on groups 1 and 3 renders as "weekly|<start in
            // GMT>|90|backup|[1, 3]".
            if ( thePeriodicity == ScheduleShutdown.kWeekly )
                aStr += ScheduleShutdown.kWeeklyString + "|";
            else if ( thePeriodicity == ScheduleShutdown.kDaily )
                aStr += ScheduleShutdown.kDailyString + "|";
            else
                aStr += ScheduleShutdown.kNeverString + "|";

            // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
            // It is fixed to GMT so the output does not depend on the host's time zone.
            aDateFormat = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" );
            aDateFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ) );

            // theStartDate must be non-null here, or format throws.
            aStr += aDateFormat.format( theStartDate ) + "|";
            aStr += theLengthMinutes + "|";
            aStr += name + "|";

            // A null outlet-group list prints the same as an empty one, "[]".
            if ( theTargetedOutletGroups != null )
                aStr += theTargetedOutletGroups.toString();
            else
                aStr += "[]";

            return aStr;
        }
    }
}
