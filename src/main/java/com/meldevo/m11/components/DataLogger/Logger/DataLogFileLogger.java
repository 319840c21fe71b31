package com.meldevo.m11.components.DataLogger.Logger;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IInputSystem;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.ds.services.dataLoggingGroup.DataLogColumn;
import com.meldevo.m11.ds.services.dataLoggingGroup.DataLogRecord;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The data log kept by FileLogger: each line is a DataLogRecord with its date first, parsed
 * against the current column list.
 */
public class DataLogFileLogger extends FileLogger {
    private static final Logger theLog4jLogger = LogManager.getLogger(DataLogFileLogger.class);
    final private static int kDefaultSampleRate = 1200000; //20 minutes

    private Vector<DataLogColumn> theDataLogColumns;
    private SampleTimer theSampleTimer;
    private int theSampleRate;

    private final static int kTruncatePeriod = 2592000; //30 days, in seconds
    private int theTruncatePeriod;
    private boolean theTruncateEnableFlag;
    private IDataSource theDataSource;
    private Boolean theEnableLoggingFlag;
    /**
     * Looked up from DataModelRegistry on the first explicit sample.
     */
    private IInputSystem kInputSystem;

    public DataLogFileLogger() throws IOException {
        super();
        theDataLogColumns = new Vector<DataLogColumn>();
        theSampleRate = kDefaultSampleRate;
        theTruncatePeriod = kTruncatePeriod;
        theTruncateEnableFlag = false;
        // No sample timer exists until the first setEnableLogging call.
        theEnableLoggingFlag = Boolean.FALSE;

        kInputSystem = null;
    }

    /***
     * This method will reset the sampling timer
     */
    public void setCommEstablished() {
        if (null != theSampleTimer) {
            theSampleTimer.reset();
        }
    }

    /***
     * Called when communication is lost; nothing is done here.
     */
    public void setCommLost() {
    }

    /**
     * This method will register the DataObjectID as one of the items to sample
     *
     * @param dataLogColumn is a new DataLogColumn that we want to sample
     */
    public void registerDataObjectToLog(DataLogColumn dataLogColumn) {
        // Check to see if you have this item in your list
        boolean duplicateFlag = false;
        // Duplicates are found by object id only, so the first registered column keeps its name.
        for (Enumeration e = theDataLogColumns.elements(); e.hasMoreElements() && !duplicateFlag;) {
            DataLogColumn nextColumn = (DataLogColumn)e.nextElement();

            if (nextColumn.getObjectId().equals(dataLogColumn.getObjectId()))
                duplicateFlag = true;
        }

        // Add the item if not present
        if (!duplicateFlag)
            theDataLogColumns.add(dataLogColumn);

    }

    /**
     * This method will un-register the DataObjectID as one of the items to sample
     *
     * @param dataLogColumn is a DataLogColumn that we want to un-register from sampling
     */
    public void unregisterDataObjectToLog(DataLogColumn dataLogColumn) {
        // Remove the item from the list
       for (int i = 0; i < theDataLogColumns.size(); i ++)
            if (theDataLogColumns.elementAt(i).getObjectId().equals(dataLogColumn.getObjectId())) {
                // Only the first matching column is removed.
                theDataLogColumns.remove(i);
                break;
            }
    }

    /**
     * Query method to get the set of columns being sampled
     *
     * @return a vector of the DataLogColumns.
     */
    public Vector getListOfDataObjectsToLog() {
        // Returns the live vector, so changes made by a caller change the columns that are
        // sampled.
        return theDataLogColumns;
    }

    /**
     * Set the list of columns to sample.
     *
     * @param dataLogColumns
     */
    public void setListOfDataObjectsToLog(Vector<DataLogColumn> dataLogColumns) {
        // Replaces the list as given, with no duplicate check.
        theDataLogColumns = dataLogColumns;
    }

    /**
     * Set how often we should sample
     *
     * @param sampleRate is the time between samples in milliseconds.
     */
    public void setSampleRate(Integer sampleRate) {
        // A null rate fails on unboxing before the timer is touched.
        theSampleRate = sampleRate.intValue();

        // If we get changed to a different sampleRate while we are currently running,
        // we must let the sampleTimer know so it can adjust its sample time.
        if (null != theSampleTimer) {
            theSampleTimer.setSampleRate(theSampleRate);
        }
    }

    /**
     * Query the sampling rate
     *
     * @return the sample rate in milliseconds
     */
    public Integer getSampleRate() {
        return theSampleRate;
    }

    /*
     * Set the truncation period in seconds.
     * When truncation is enabled, records older than this period are deleted.
     */
    public void setTruncationPeriod(Integer truncationPeriod) {
        // In seconds, not milliseconds. The default of 2592000 is 30 days.
        theTruncatePeriod = truncationPeriod.intValue();
    }

    /*
     * Query the truncation period
     */
    public Integer getTruncationPeriod() {
        return theTruncatePeriod;
    }

    /**
     * Enable/disable the truncation feature.
     */
    public void setEnableTruncation(Boolean enableFlag) {
        theTruncateEnableFlag = enableFlag.booleanValue();
    }

    /**
     * Check to see if the truncation feature is enabled.
     * @return true if truncation is enabled.
     */
    public Boolean getEnableTruncation() {
        return theTruncateEnableFlag;
    }

    /**
     * Truncate the file to the given date.
     * All records prior to the given date will be discarded.
     * @param truncationDate records older than this date are discarded
     * @throws IOException if unable to read/write the file.
     */
    public void truncateFileByDate(final Date truncationDate) throws IOException {
        PurgeFilter dataLogPurgeFilter = new DataLogPurgeFilter(truncationDate);
        purgeFile(dataLogPurgeFilter);
    }

    /**
     * Truncates the Logger to the truncation period.
     * This is used before sending the log to the client
     * This function can be very expensive.
     *
     * @throws IOException if unable to read/write the file.
     */
    public synchronized void truncateFileByPeriod() throws IOException {

        DataLogRecord oldestRecord  = null;

        try {
            // Check for a 0 size file
            if (0 != size()) {
                // Record 0 is the first line appended, so it is taken as the oldest.
                oldestRecord = (DataLogRecord)getElementAt(0);
            }

            if (theTruncateEnableFlag && (0 != size())) {

                // Get the date for today.
                long now = System.currentTimeMillis();

                // Calculate the Cutoff Period for TruncationDate
                long cutoffTime = now - ((long)theTruncatePeriod * 1000L);
                final Date truncationDate = new Date(cutoffTime);

                assert oldestRecord != null;
                // Purges only when the oldest record is older than the cutoff, which avoids a pass
                // over the file on every call.
                if(oldestRecord.getDate().before(truncationDate)) {
                    truncateFileByDate(truncationDate);
                }
            }

            // purge the file incase some one has updated the header
            if (writeNewHeader && (0 != size())) {
                // This filter keeps every record; the pass over the file is made only while
                // writeNewHeader is set.
                purgeFile(new FakeDataLogPurgeFilter(new Date()));
            }
        }
        catch (IOException e) {
            throw(e);
        }
    }

    /*
     * Need to do this in order to add a truncation before the base get
     */
    public Object getLoggedData() {

        try {
             // A truncation failure is only logged, and the data is returned anyway.
             truncateFileByPeriod();
        }
        catch (IOException e) {
            theLog4jLogger.error(String.format("truncateFileByPeriod() - Failure, exception: %s", e.getMessage()));
        }

        return super.getLoggedData();
    }

    /**
     * Take a sample without obeying start/stop logging semantics
     */
    public void explicitSample() throws IOException {
        theLog4jLogger.trace("explicitSample() - enter");

        DataLogRecord dataLogRecord = new DataLogRecord(theDataLogColumns);
        if (kInputSystem == null) {
            kInputSystem = (IInputSystem)DataModelRegistry.getDataModel(IInputSystem.class);
        }
        // When no valid sample is taken, nothing is appended, but truncation below still runs.
        if (dataLogRecord.takeSample(theDataSource, kInputSystem)) {

            theLog4jLogger.trace("explicitSample() - successful sample taken.");

            theLog4jLogger.trace("explicitSample() - New record header: '" + dataLogRecord.formatHeader() + "'");
            theLog4jLogger.trace("explicitSample() - New record line: '" + dataLogRecord.formatLine() + "'");

            theLog4jLogger.trace("explicitSample() - Calling appendLine");
            // The header is passed with every line.
            appendLine(dataLogRecord.formatHeader(),dataLogRecord.formatLine());

        }
        else theLog4jLogger.debug("explicitSample() - no valid data found");

        // Check for truncation when enabled.
        truncateFileByPeriod();
        theLog4jLogger.trace("explicitSample() - exit");
    }

    /**
     * Enable or Disable the logging of values.
     * Enabling activates the sampler.
     * Disabling pauses the sampler until it gets re-enabled.
     */
    public void setEnableLogging(Boolean enableFlag) {
        theEnableLoggingFlag = enableFlag;
        // The first call creates and starts the timer with the current rate, data source and flag.
        // Later calls only pause or resume it.
        if (null == theSampleTimer) {
            // Create the SampleTimer.
            theSampleTimer = new SampleTimer(theDataSource, theSampleRate, enableFlag);
            theSampleTimer.setName("DataLoggerSampleTimer");
            theSampleTimer.start();
        }
        else {
            if (theEnableLoggingFlag.booleanValue()) {
                theSampleTimer.resumeLogging();
            } else {
                theSampleTimer.pauseLogging();
            }
        }
    }

    public Boolean getEnableLogging() {
        return theEnableLoggingFlag;
    }

    public Object getElementAt(int lineNumber) throws IOException {
        DataLogRecord dataLogRecord = new DataLogRecord(theDataLogColumns);
        // The line is parsed with the current columns, even if it was written under a different
        // column list.
        dataLogRecord.parseLine(super.getLineAt(lineNumber));
        return dataLogRecord;
    }

    /**
     * Set the DataSource this logger will query when sampling.
     *
     * @param dataSource
     */
    public void setDataSource(IDataSource dataSource) {
        theDataSource = dataSource;
    }

    public Integer getCount() {
    	Object obj = null;
    	Integer size = super.size();

        return size;
    }
    /**
     * A null min or max gives a null result.
     */
    public Object getRange(Integer min , Integer max , String filter) {
    	Object obj = null;

        if(min!=null &&  max!=null) {
            obj = getRangeLoggedData(min, max, filter);
        }

        return obj;
    }

    public class DataLogPurgeFilter extends FileLogger.PurgeFilter {
        private Date theChopDate;
        public DataLogPurgeFilter(Date choppingDate) {
            theChopDate = choppingDate;
        }
        /**
         * Records dated before the chop date are discarded; a record at exactly that date is kept.
         */
        public boolean discardRecord(String datalogLine){
            // Convert to a Record
            DataLogRecord dataLogRecord = new DataLogRecord(theDataLogColumns);
            dataLogRecord.parseLine(datalogLine);
            final Date rDate = dataLogRecord.getDate();

            if (rDate.compareTo(theChopDate) < 0) {
                // Old record - discard
                return true;
            }
            else {
                return false;

            }
        }
    }

    /**
     * Discards nothing, so purgeFile keeps every record.
     */
    public class FakeDataLogPurgeFilter extends FileLogger.PurgeFilter {
        private Date theChopDate;
        public FakeDataLogPurgeFilter(Date choppingDate) {
            theChopDate = choppingDate;
        }
        public boolean discardRecord(String datalogLine){

            return false;
        }
    }


    /**
     * Call this method to create a datalog file of the requested size
     *
     * @param args[0] : Interval to add more lines in seconds
     * @param args[1] : Total number of entries to add
     * @param args[2] : PCBE-9.0 or PCBE-9.1
     */
    public static void main(String[] args) {
        String tModel = "";
        int is91 = 0;
        try {
            // Three or four arguments are accepted; a fourth is ignored.
            if (args.length < 3){
                System.out.println("No arguments provided. Required: log interval and number of entries, exiting...");
                return;
            }
            if (args.length > 4){
                System.out.println("Too many arguments. Required: log interval, number of entries, PCBE-9.0 or PCBE-9.1, exiting...");
                return;
            }

            int inc = Integer.parseInt(args[0]);
            int entries = Integer.parseInt(args[1]);
            // Any other model throws IOException, which is reported below as a FileLogger problem.
            if(args[2].equals("PCBE-9.0")) {
            	tModel = "PCBE-9.0";
            } else if (args[2].equals("PCBE-9.1")) {
            	is91 = 1;
            	tModel = "PCBE-9.1";
            } else
            	throw new IOException();

            System.out.printf("Creating " + tModel + " DataLog file containing %d entries at %d sec interval\n", entries, inc);
            DataLogFileLogger dlflog = new DataLogFileLogger();
            // Any existing data log is wiped first.
            dlflog.eraseLogFile();

            Calendar cal = new GregorianCalendar();
            // Example: inc 60 and entries 1440 start 86400 seconds, one day, in the past, so the
            // last entry falls just before now.
            cal.add(Calendar.SECOND, -1*inc*entries); //Start entries*inc seconds in the past
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            for (int i = 0; i < entries; i++) {
                String s;
                if (is91 != 0)
                	s = dateFormat.format(cal.getTime()) + "\t119.5\t118.8\t119.5\t119.5\t27.40\t60.00\t20.8\t31.5\tN/A\tN/A\tN/A\tN/A\t60.25\t100";
                else
                	s = dateFormat.format(cal.getTime()) + "\t119.5\t118.8\t119.5\t119.5\t27.40\t60.00\t20.8\t31.5\tN/A\tN/A\tN/A\tN/A";
                if (i == 0) System.out.printf("First entry: %s\n", s);
                if (is91 != 0) {
                	dlflog.appendLine("Date and Time\tMaximum Line Voltage\tMinimum Line Voltage\tLine Voltage\tOutput Voltage\tBattery Voltage\tOutput Frequency\tUPS Load\tUPS Internal Temperature\tProbe 1 Temperature\tProbe 1 Humidity\tProbe 2 Temperature\tProbe 2 Humidity\tInput Frequency\tBattery Capacity", s);
                } else {
                	dlflog.appendLine("Date and Time\tMaximum Line Voltage\tMinimum Line Voltage\tLine Voltage\tOutput Voltage\tBattery Voltage\tOutput Frequency\tUPS Load\tUPS Internal Temperature\tProbe 1 Temperature\tProbe 1 Humidity\tProbe 2 Temperature\tProbe 2 Humidity", s);
                }
                // Progress is printed every 1000 lines.
                if(i % 1000 == 0 && i != 0) System.out.printf("%7d lines written to DataLog\n",i);
                if ( i == (entries - 1) ) System.out.printf("Last entry: %s\n", s);
                cal.add(Calendar.SECOND, inc); //Add inc seconds to the calendar
            }
            System.out.printf("Finished writing %7d lines to the DataLog\n",entries);

        } catch (IOException e) {
            System.out.println("Problem creating FileLogger");
        }
        System.out.println("Finished");
    }
}
