package com.meldevo.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utilities encapsulate useful non-essential functionality that is
 * shared across multiple components
 */
public class Utils {
    private static Logger logger = LogManager.getLogger(Utils.class);

    /**
     * LoggingMap of Strings to Integer to keep track of how many times 
     * a particular logging event has happened and to be able to prevent 
     * excessive logging of the same message over and over.
     */
    private final static int MAX_ERRORS_LOGGED = 3;
    /**
     * Counts are per exact message text and kept until resetlogThreshold, so distinct messages
     * grow the map.
     */
    private static HashMap<String, Integer> loggingCounts = new HashMap<String, Integer>();

    /**
     * logWithThreshold() - use to throttle excessive logging of the same message
     * over and over by disabling logging when MAX_ERRORS_LOGGED is reached.
     * @param logger Reference to logger used for logging the message
     * @param level Level to be used when logging the message
     * @param message Message to be logged using supplied logger and level
     */
    public static synchronized void logWithThreshold(Logger logger,
            Level level, String message) {

        // Every synchronized static here shares the Utils class lock, so callers of unrelated
        // methods wait on each other.
        int count = 0;
        if(loggingCounts.containsKey(message)) {
            // Get the number of times this message has been logged
            count = loggingCounts.get(message);
        }    
        // Past the limit the count is not stored: it stays at 3 and the 4th and later calls are
        // dropped.
        count = count + 1;
        if(count <= MAX_ERRORS_LOGGED) {
            // Save the updated count for this message
            loggingCounts.put(message, count);

            // Log the message
            logger.log(level, message);
        }
    }

     /**
     * resetlogThreshold() - resets the loggingCount for a particular message that
     * was being throttled by logWithThreshold() - intended for use if there is
     * a change in state that should allow future messages that were being throttled
     * to again be output. 
     * @param message Message to be reset to allow further logging
     */
    public static synchronized void resetlogThreshold(String message) {

        // Remove the message from the loggingCounts HashMap if it is there.
        if(loggingCounts.containsKey(message)) {
            loggingCounts.remove(message);
        }    
    }

     /**
     * createRangeOfValues() - create a list of Integers between start and end. This method
     * derives an increment value: the interval between adjacent values is determined by
     * the length of the range.
     * @param start - Starting value for list
     * @param end   - Ending value for list
     * @return ArrayList<Integer> - Contains Integers between start and end, with intervals
     *                              between values as determined by the length of the range.
     */
    public static synchronized List<Integer> createRangeOfValues(int start, int end) {
        
        // Determine the approximate interval length by the specified range:
        //    25 or less  - interval of 1
        //    50 or less  - interval of 2
        //    100 or less - interval of 4
        //    over 100    - interval of 5
        int interval = 1;
        // Boundaries: 25 gives 1, 26 gives 2, 51 gives 4, 101 gives 5; e.g. 0..60 gives 0, 4, ...,
        // 60. Expects end >= start.
        int range = end - start;
        if(range > 25){
            interval = 2;
            if (range > 50){
                interval = 4;
                if (range > 100){
                    interval = 5;
                }
            }
        }
        
        return createRangeOfValues(start, end, interval);
    }
    
    /**
     * createRangeOfValues() - create a list of Integers between start and end using the 
     * specified increment value.
     * Note: Also handle negative increments.
     * @param start - Starting value for list
     * @param end   - Ending value for list
     * @param increment - Interval between values
     * @return ArrayList<Integer> - Contains Integers between start and end, with
     *                              intervals between values as requested
     */
    public static synchronized List<Integer> createRangeOfValues(int start, int end, int increment) {
     
        Integer[] progressions = new Integer[0];

        int x = start;
        // A zero increment throws ArithmeticException at the division below.
        int interval = increment;
        boolean isNegativeIncrement = false;
        
        // Handle negative increment:
        if (interval < 0){ 
            // Counts from end instead, e.g. (0, 10, -3) gives 10, 7, 4, 1, 0.
            interval = -increment;
            x = end;
            isNegativeIncrement = true;
        }
        // Dimension an array for all intermediate values from start to end
        // inclusive, at the specified interval.
        int numIntervals = (end - start)/interval;
        // Plus one counts both endpoints: 0..60 step 4 gives 16 values.
        numIntervals = numIntervals+1;
        
        // Dimensional array to capture all values at interval
        int remainder = (end - start) % interval;
        // An end off the grid is appended, e.g. (0, 10, 3) gives 0, 3, 6, 9, 10.
        if (remainder != 0){
            
            progressions = new Integer[numIntervals+1];
            // Capture if we are incrementing or decrementing
            if(isNegativeIncrement){
                progressions[numIntervals] = start;                
            } else {
                progressions[numIntervals] = end;
            }
        } else {
            progressions = new Integer[numIntervals];
        }
        
        // Fill the progressions array up to the end
        for(int i = 0; i < numIntervals; i++){
           progressions[i] = x; 
           // The signed increment is added, so a negative one counts down from end.
           x = x+increment;
        }
         
        return new ArrayList<Integer>(Arrays.asList(progressions));
    }
    
     static public synchronized Date convertuLDateToJavaDate(int uLDate)
    {
        Date date = null;
        
        try
        {
            // uLDate counts days from 1 Jan 2000 local midnight, e.g. 1 gives 2 Jan 2000.
            GregorianCalendar referenceDate = new GregorianCalendar(2000,
                                                                    GregorianCalendar.JANUARY,
                                                                    1);

            referenceDate.add(GregorianCalendar.DATE, uLDate);
            date = referenceDate.getTime();
        } catch (Exception e)
        {
            logger.error("problem converting uL date (" + uLDate+" seconds) into java.util.Date: " + e);
        }
        
        return date;
    }
    
    /**
     * convertuLBitfieldToArrayOfEnabledBits() -
     * Purpose:
     *   traverse a NMC bitfield (e.g. outlet group target) as an unsigned int and return the set bit positions
     * @param bitfield
     * @param bitCount
     * @return int array of bit positions which are set in the supplied bitfield
     */
    static public synchronized int[] convertuLBitfieldToArrayOfEnabledBits(int bitfield,
                                                                    int bitCount)
    {
        ArrayList<Integer> bitfieldAsList = convertuLBitfieldToArrayListOfEnabledBits(bitfield, bitCount);
        int[] bitfieldAsArray = new int[bitfieldAsList.size()];

        for (int i = 0; i < bitfieldAsArray.length; i++)
        {
            bitfieldAsArray[i] = bitfieldAsList.get(i);
        }
        
        return bitfieldAsArray;
    }
    
    /**
     * Convert the uL bitfield to a list of bit positions that are enabled (set to 1)
     * @param bitfield to be processed as uint32_t
     * @param bitCount to be checked (from LSB to MSB)
     * @return ArrayList<Integer> of enabled (set to 1) bit positions
     */
    static public synchronized ArrayList<Integer> convertuLBitfieldToArrayListOfEnabledBits(int bitfield,
                                                                                     int bitCount)
    {
    
        ArrayList<Integer> list = new ArrayList<>();
        // -NOTE- following mask and shift on LSB retrieves right most bit
        for (int i = 0; i < bitCount; i++)
        {
            // Example: bitfield 0b1010 with bitCount 4 gives [1, 3].
            if (1 == (((int) bitfield) & 0x01))
            {
                list.add(i);
            }
            // Signed shift: past bit 31 a negative field keeps giving set bits, so bitCount should
            // stay at most 32.
            bitfield >>= 1;
        }
        
        return list;
    }
    
    /**
     * Determine the number of days since 1st January 2000
     * @param date
     * @return number of days between zero hours on 1st January 2000 and the date provided
     */
    static public synchronized long daysSince1Jan2000(Date date)
    {
        GregorianCalendar referenceDate = new GregorianCalendar(2000,
                                                                GregorianCalendar.JANUARY,
                                                                1);
        GregorianCalendar instantDate = new GregorianCalendar();
        instantDate.setTime(date);
        long diff = instantDate.getTimeInMillis() - referenceDate.getTimeInMillis();
        // Half a day is added before the integer division to round to the nearest day, e.g. 1 Jan
        // 2000 23:00 gives 1 and 11:00 gives 0.
        diff += 1000 * 60 * 60 * 12; // +12hours to round up
        diff /= (1000 * 60 * 60 * 24);
        return diff;
    }
    
    static public synchronized long getMinutesBetweenDates(Date date1, Date date2)
    {
        GregorianCalendar calendar1 = new GregorianCalendar();
        calendar1.setTime(date1);
        GregorianCalendar calendar2 = new GregorianCalendar();
        calendar2.setTime(date2);
        long diff = calendar2.getTimeInMillis() - calendar1.getTimeInMillis();
        // Rounds to the nearest minute when date2 is later: 89 s gives 1, 90 s gives 2; an earlier
        // date2 gives a negative result.
        diff += 1000 * 30; // +30seconds to round up
        diff /= (1000 * 60);
        return diff;
    }
    
    /**
     * Calculate the daylight savings bias (in millis) between two dates, i.e. the DST offset
     * to apply when one of the dates is in daylight time and the other is not
     * 
     * @param first    the earlier of the two datetimes (used to determine if in transition on) 
     * @param second    the later of the two datetimes (used to determine if in transition off) 
     * @return bias the number of milliseconds between the two dates - or zero if both are on the same DST time
     */
    public static int getDaylightSavingsBias(Date first, Date second) {
        
        int bias = 0;
        
        // Don't continue if any values are null.
        if ((first != null) && (second != null)){
            // Both calendars use the JVM default time zone, so the bias follows that zone.
            Calendar firstTimeDate=Calendar.getInstance(); 
            Calendar secondTimeDate=Calendar.getInstance(); 
            firstTimeDate.setTime(first);        
            secondTimeDate.setTime(second);    
        
            // Determine if we are transitioning from non-DST to DST (will be negative)
            if(firstTimeDate.getTimeZone().inDaylightTime(firstTimeDate.getTime()) == false)
            {
                if( secondTimeDate.getTimeZone().inDaylightTime(secondTimeDate.getTime()) == true)
                {
                    // Entering DST gives a negative bias, e.g. -3600000 for a one-hour shift.
                    bias = secondTimeDate.getTimeZone().getDSTSavings()*-1;
                }    
            } 
            // Determine if we are transitioning from DST to non-DST
            if(firstTimeDate.getTimeZone().inDaylightTime(firstTimeDate.getTime()) == true)
            {
                if( secondTimeDate.getTimeZone().inDaylightTime(secondTimeDate.getTime()) == false)
                {
                    // Leaving DST gives a positive bias; the same DST state on both dates gives 0.
                    bias = secondTimeDate.getTimeZone().getDSTSavings();
                }    
            } 
        }
        
        // Return the results of the calculation.
        return bias; 
    }
        
    /**
     * convertuLDateToUPSLinkDate() - convert the uL date value (number of days since Jan 1, 2000) 
     *                                to a UPSLink date value (Date conveyed in bit-fields)
     * @param uLDate uL date to be converted to UPSLink date format
     * @return Number representing the conveyed date to be used in UPSLink messaging.
     */
    static public synchronized Integer convertuLDateToUPSLinkDate(int uLDate)
    {
        logger.debug("convertuLDateToUPSLinkDate("+ uLDate +")");
        Integer       upsLinkDate = null;
                
        // Day 0 is 1 Jan 2000, packed as year 20, month 1, day 1 = 10273.
        final Date convertedDate = convertuLDateToJavaDate(uLDate);
        // convert date into integer with bit fields
        upsLinkDate = Utils.makeDateIntoUPSLink(convertedDate);
      
        logger.debug("date thorough: " +upsLinkDate);
            
        return(upsLinkDate);
    }
    
    
     /**
     * convertUPSLinkDateTouLDate() - convert the UPSLink date value (Date conveyed in bit-fields)
     *                                to a uL date value (number of days since Jan 1, 2000)
     * @param  upsLinkDate       Number representing the conveyed date to be converted to uL format.
     * @return uL ulDate         Number representing the number of days since Jan 1, 2000
     */
    static public synchronized Integer convertUPSLinkDateTouLDate(int upsLinkDate)
    {
        logger.debug("convertuLDateToUPSLinkDate("+ upsLinkDate +")");
        Integer       ulDate = null;
                
        // convert date into integer days since Jan 1, 2000
        ulDate = (int)Utils.daysSince1Jan2000(Utils.makeDateFromUPSLink(upsLinkDate));
      
        logger.debug("uLDate thorough: " +ulDate);
            
        return(ulDate);
    }
    
    
     /**
     * makeDateFromUPSLink() - Generate a date from the supplied integer value
     * @param date Number representing the conveyed date.
     * @return Date value represented by the supplied bit-fields.
     */
     static public Date makeDateFromUPSLink(int date)
    {
        // Layout from the low bits: day 5 bits, month 4 bits, year minus 1980 7 bits; e.g. 10273
        // is 2000-01-01.
        int day = date & 0x001F; //  5 bits, values 1-31
        date >>>= 5;
        int month = (date & 0x000F) - 1; //  4 bits, values 1-12 in config and above METHOD; adjusted to 0-11 for use here
        date >>>= 4;
        int year = date & 0x007F; //  7 bits, values from AD1980 to AD2107

        // Fields are not range checked; the lenient calendar rolls them over, e.g. day 0 is the
        // last day of the previous month.
        GregorianCalendar rtnDate = new GregorianCalendar(1980 + year, month, day);
        return(rtnDate.getTime());
    }
    
    /**
     * makeDateIntoUPSLink() - Generate an integer value from the supplied date
     * @param dateValue Date value to be supplied by the attribute that can be conveyed in part.
     * @return Number representing the conveyed date.
     */
    static public int makeDateIntoUPSLink(Date dateValue) {

        GregorianCalendar gcValue = new GregorianCalendar();
        gcValue.setTime(dateValue);

        int day = gcValue.get(GregorianCalendar.DATE); //  5 bits, values 1-31
        int month = gcValue.get(GregorianCalendar.MONTH) + 1; //  4 bits, 0-11 from the calendar adjusted to 1-12
        // Only 1980..2107 fit the 7-bit field; other years give a value makeDateFromUPSLink does
        // not map back.
        int year = gcValue.get(GregorianCalendar.YEAR) - 1980;  //  7 bits, values from AD1980 to AD2107

        int value = (int) year;
        value <<= 4;
        value += (int) month;
        value <<= 5;
        value += (int) day;

        return(value);
    }
    
     /**
     * convertCharArrayToInteger() - Convert up to 4 char(s) to int
     * NMC encodes integers into multiple chars by adding bytes. E.g., if value > 255
     * @param value to convert to int
     * @return int value
     */
    static public Integer convertCharArrayToInteger(char[] value) {
        
         // Convert chars array to int array.
         int count = value.length;
         int i = 0;
         Integer[] iValues = new Integer[count];
         while (count > 0) {
            // Reverses the order: the last char becomes the least significant byte.
            iValues[count-1] = (int)value[i];
            count--;
            i++;
        }
        // An empty array throws here.
        int uLValueAsInt = iValues[0];
        for(i=1; i < iValues.length; i++)
        {
            logger.debug("convertCharArrayToInteger() iValues[{}]: {}", i, iValues[i]);
            // Example: {0x01, 0x02} gives 0x0102 = 258; a char above 255 overlaps the next byte.
            uLValueAsInt += iValues[i] << (8 * i);
        }
        logger.debug("convertCharArrayToInteger() converted: " + uLValueAsInt);
        
        return(uLValueAsInt); 
    }
    
    static public Integer convertCharArrayToBitPosition(char[] value) {
        
        Integer uLBitPosition = null;
        
        Integer uLValueAsInt = convertCharArrayToInteger(value);
        logger.debug("convertCharArrayToBitPosition() - uLValueAsInt: "+ uLValueAsInt);
        uLBitPosition = Integer.numberOfTrailingZeros(uLValueAsInt);
        logger.debug("convertCharArrayToBitPosition() - Trailing Zeros: "+ uLBitPosition);
        Integer result = uLBitPosition;
        // Trailing zeros are 0 for every odd value, so only 1 maps to position 0 and other odd
        // values give null. 0x08 gives 3, 0x0C gives 2 (lowest set bit), and 0 gives 32.
        if((uLBitPosition == 0) && (uLValueAsInt != 1)) result = null;
        logger.debug("convertCharArrayToBitPosition() - uL bit position after conversion: " + uLBitPosition);

        return(result); 
    }
    
    /**
     * isBitSet() - checked the bitValue in targetValue for a 1 or a 0
     * @param targetValue int value that bitValue is to be checked in
     * @param bitValue Bit to check for a set bit (1)
     * @return boolean True (1) or False(0) - intended to allow checking for a 1
     */
    public static boolean isBitSet(int targetValue, int bitValue ) {
        
        boolean isSet = false;
        
        // bitValue is a mask, not a position: all its bits must be set, e.g. (0b0110, 0b0100) is
        // true; a zero mask is always true.
        if ( (targetValue & bitValue)  ==  bitValue ) {
            isSet = true;
        }
           
        return isSet;
        
    }

    /**
     * Gets SecureRandom using the DRBG (Deterministic Random Bit Generator) algorithm, or the default algorithm if not supported.
     * @return SecureRandom
     */
    public static SecureRandom getSecureRandom() {
        SecureRandom r = null;
        try {
            // Falls back to the default SecureRandom where no DRBG provider is available.
            r = SecureRandom.getInstance("DRBG");
        } catch (NoSuchAlgorithmException e) {
            logger.error("getSecureRandom - DRBG algorithm not supported; using default algorithm");
            logger.debug("getSecureRandom - DRBG algorithm not supported", e);
            r = new SecureRandom();
        }
        return r;
    }

    /**
     * Gets the first key of the map corresponding to the specified value.
     * @param map The map to search.
     * @param value The value to search for in the map.
     * @param <K> Map key
     * @param <V> Map value
     */
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        // Linear scan; with several matches the key returned depends on map iteration order.
        for (Map.Entry<K, V> entry : map.entrySet())
        {
            // A null value throws NullPointerException; no match gives null.
            if (value.equals(entry.getValue()))
            {
                return entry.getKey();
            }
        }
        return null;
    }
}
