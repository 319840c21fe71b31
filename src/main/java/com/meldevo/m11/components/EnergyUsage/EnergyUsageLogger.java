package com.meldevo.m11.components.EnergyUsage;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.ds.powersource.identification.DecimalFirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.FirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.LegacyFirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.ModelName;
import com.meldevo.m11.ds.powersource.output.OutputLineLoad;
import com.meldevo.m11.ds.powersource.output.OutputLineMaxLoad;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class stores a history of the power usage over a period of time.
 * The usage is stored in monthly files. One file is created for one month.
 * Each record in the file holds:
 * <ul>
 * <li>a timestamp in seconds since 2010-01-01;</li>
 * <li>the computed Real power usage in Watt;</li>
 * <li>the relative power usage in %;</li>
 * <li>the calculated load in Watt (calculated maximal load * relative load / 100).</li>
 * </ul>
 * The calculated maximal power load (in Watt) is the maximal load reported by
 * the UPS or, if unavailable, is obtained by getting the currently installed
 * UPS Model name and parse it for the Watt rating.
 * <br><br>
 * The <b>main</b> method of this class generates simulated log files for testing.
 */
public class EnergyUsageLogger implements Runnable {

	private static Logger logger = LogManager.getLogger(EnergyUsageLogger.class);

	/**
	 * Model name and firmware are cached after the first successful read and reused for the
	 * object's life; a failed read is not cached and is retried on the next call.
	 */
	private String modelNameCache = null;
	private String firmwareCache = null;
	private String firmwareCache1 = null;
	private String firmwareCache2 = null;
	private IDataSource dataSource = null;
	private IPermanentStorage permanentStorage = null;

	private ComponentID componentId = null;

	private static final String LOG_FOLDER = "energylog";

	private File logFolder = null;

	/**
	 * Lock guarding the log file read / write operations.
	 */
	private Object fileOperationsLock = new Object();

	/**
	 * Energy Usage OID.
	 */
	private static final ObjectId ENERGY_USAGE_OID = com.meldevo.m11.ds.powersource.battery.EnergyUsage.kOid;

	/**
	 * Load OID: Used for <i>relative</i> load value.
	 */
	private static final ObjectId RELATIVE_LOAD_OID = OutputLineLoad.kOid;

	/**
	 * Maximum load OID.
	 */
	private static final ObjectId MAX_LOAD_OID = OutputLineMaxLoad.kOid;

	/**
	 * Logged interval (in milliseconds).
	 */
	private static final long INTERVAL = 1000 * 60 * 5;

	/**
	 * Time 2010 ( 2010-01-01 00:00:00).
	 */
	private static final long YEAR2010 = new GregorianCalendar(2010, 0, 1, 0, 0, 0).getTimeInMillis();

	/**
	 * Conversion constant from a load in Watt averaged over one
	 * logged interval (5 minutes) to kWh:
	 * <br>1 W during 5 minutes = 5/60 Wh = 1/12000 kWh
	 */
	private static final double KILOWATT_HOUR = 1d / 12000d;

	/**
	 * Standard number formate to represent floating point
	 * items in the logs.
	 */
	static final DecimalFormat FORMAT_THREE_DEC =
		new DecimalFormat("0.000",
				new DecimalFormatSymbols(Locale.US));


	/**
	 * ID used to store the last logged value of the UPS 4B Energy Usage value
	 */
	private static final String ENERGY_USAGE_LAST_LOGGED_ENERGY_4B_ID = "LastEnergy4BValue";

	/**
	 * Class Constructor.
	 * @param ds a dataSource. The available OIDs must be mapped.
	 * For this class, the <b>Energy usage</b>, <b>Load</b> and <b>Max Load (limit)</b> OIDs are used.
	 * @param outputFolder folder where the log files will go in
	 * @throws IllegalArgumentException if ds or outputFolder are null.
	 */
	public EnergyUsageLogger(IDataSource ds, File outputFolder, ComponentID componentId, IPermanentStorage storage) {
		super();

		// Only the data source and folder are required; a null storage or component id only turns
		// off saving the last energy counter value.
		if ( ds == null ) {
			logger.error( "dataSource is null" );
			throw new IllegalArgumentException( "dataSource is null" );
		}

		if ( outputFolder == null ) {
			logger.error( "logFolder is null" );
			throw new IllegalArgumentException( "logFolder is null" );
		}

		dataSource = ds;
		logFolder = outputFolder;
		permanentStorage = storage;
		this.componentId = componentId;
	}

	/**
	 * This method will periodically write a log entry into
	 * the log file of the current month.
	 * To stop the logging process, simply call the Thread's
	 * <code>interrupt()</code> method.
	 */
	@Override
	public void run() {
		logger.debug( "Energy Usage - run() called" );

		long time = 0;
		Double oldEnergyUsage = null;
		Double realAbsLoad = null;
		Double newEnergyUsage = null;
		String sTime2010 = null;
		long time2010 = 0;
		long lastTime2010 = 0;
		String logLine = null;

		try {
			logger.debug( "Sleep 10 Seconds" );

			// The first readings are taken only after this delay; an interrupt here is ignored and
			// logging starts anyway.
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			// Ignored: logging is started anyway
		}

		// Rotate the log files if needed
		logger.debug("Purging Energy USage Log files if needed");
		// Old files are purged once, before the first entry is written.
		new PurgeLogFiles(logFolder).execute();

		// Read m11.cfg to get last logged UPS Energy Usage value
		logger.debug("Getting UPSEnergy4BValue from m11.cfg");
		// The last counter value saved in permanent storage is the baseline, so the first interval
		// after a restart can yield a real load; otherwise the current reading is taken and saved.
		oldEnergyUsage = readUPSEnergy4BValue();
		if ( oldEnergyUsage == null ) {
			logger.debug("No Energy Usage value in m11.cfg. Calling getEnergyUsageLoad()");
			oldEnergyUsage = this.getEnergyUsageLoad();
			logger.debug("Storing getEnergyUsageLoad() in m11.cfg: oldEnergyUsage: {}", oldEnergyUsage);
			writeUPSEnergy4BValue(oldEnergyUsage);
		}

		// Reference time for the logging intervals
		long startTime = System.currentTimeMillis();

		while ( true ) {
			try {

				logger.debug( ">>>>>>>>>>>>>>>> Staring NEW Energy Usage Cycle <<<<<<<<<<<<<< ");

				logger.debug( "Sleep #1: Sleeping for 1.6 Secs" );
				// Moves the clock past the interval boundary just reached, so the wait below
				// targets the next boundary instead of coming out near zero.
				Thread.sleep(1600);

				// Wait (sleeping) until the end of the current INTERVAL.
				long sleepTime = (INTERVAL - (System.currentTimeMillis() - startTime) % INTERVAL);
				logger.debug( "Sleeping #2: Sleeping {} ", sleepTime );
				// Boundaries stay aligned to startTime: with 7 min 2 s elapsed the remainder is 2
				// min 2 s, so the wait is 2 min 58 s and ends at 10 min.
				Thread.sleep(sleepTime );

				// The actual log time is (nearly) one INTERVAL before now.
				//
				time = System.currentTimeMillis() - (INTERVAL);
				// The entry is stamped with the start of the interval that just ended, in whole
				// seconds since 2010-01-01 local time.
				time2010 = timestamp2010(time);

				logger.debug( "TimeStamp: Time: {}, Time2010: {} ", time, time2010 );


				// Always null here, so a real load only comes from the counter difference below.
				realAbsLoad = getRealAbsoluteLoad();

				newEnergyUsage = this.getEnergyUsageLoad();

				// The counter difference is multiplied by 3600*1000/300000 = 12 (a difference of
				// 50 gives 600); a negative difference or one of 1e5 or more leaves realAbsLoad
				// null.
				logger.debug( "newEnergyUsage(getEnergyUsageLoad()): {}, oldEnergyUsage: {}, realAbsLoad: {} ", newEnergyUsage, oldEnergyUsage, realAbsLoad );

				// Old (previous) energy usage value was present
				if ( oldEnergyUsage != null ) {
					// New energy usage value is present and not is not "total bogus"
					if ( ( (newEnergyUsage != null) &&
						(( newEnergyUsage - oldEnergyUsage ) >= 0 ) &&
						( Math.abs( newEnergyUsage - oldEnergyUsage ) < 1e5 ) ) ) {
						// This gives the energy used in Watt HOUR averaged on the interval
						realAbsLoad =
							(newEnergyUsage - oldEnergyUsage) *
							(3600d) *
							(1000d) /
							(INTERVAL);
						logger.debug( "Energy Usage Calculation performed: realAbsLoad: {}", realAbsLoad );
					} else {
						// New value not available or difference out of range
						if ( newEnergyUsage != null ) {
							logger.debug( "Energy Usage Value bigger than 10 Kilowatts" );
							logger.debug( "newEnergyUsage - oldEnergyUsage = {} ", ( newEnergyUsage - oldEnergyUsage ) );
							logger.debug( "Math.abs( newEnergyUsage - oldEnergyUsage ) = {} ", ( Math.abs( newEnergyUsage - oldEnergyUsage ) ) );
							logger.debug( "Math.abs( newEnergyUsage - oldEnergyUsage ) < 1e5 = {} ", (Math.abs( newEnergyUsage - oldEnergyUsage ) < 1e5) );
						} else {
							logger.debug( "newEnergyUsage is null. No realAbsLoad Calculation performed. Using realAbsLoad: {} ", realAbsLoad  );
						}
					}
				} else {
					logger.debug( "oldEnergyUsage is null. No realAbsLoad Calculation performed. Using realAbsLoad: {} ", realAbsLoad );

				}

				// Always remember the new calculated energy usage for next
				// energy usage calculation
				if (  newEnergyUsage != null ) {
					// The baseline advances whenever a reading exists, even when the difference
					// was rejected, so after a counter drop the next interval computes from the
					// new value.
					oldEnergyUsage = newEnergyUsage;

					// Store current UPS Energy Usage to permanent storage
					logger.debug( "Settings oldEnergyUsage = newEnergyUsage and saving to M11.cfg [oldEnergyUsage = {}]", oldEnergyUsage );
					// Saved every interval so a restart resumes from the last reading.
					writeUPSEnergy4BValue(oldEnergyUsage);
				}

				Double relLoad = null;
				Double calculatedLoad = null;

				// Always get the data for the other load based values
				relLoad = getRelativeLoad();
				// getCalculatedLoad reads the relative load again, so the two relative values in
				// one cycle come from separate reads.
				calculatedLoad = getCalculatedLoad();

				// If considered UPS supports the 4B value
				// then initialise the real load to zero IF
				// GETTING IT FAILED.
				//
				if ( (realAbsLoad == null) &&
					((relLoad != null) || (calculatedLoad != null)) &&
					( (oldEnergyUsage != null) || (newEnergyUsage != null) ) ) {
					logger.debug( "UPS supports Energy_4B... so store 0.0 instead of null [realAbsLoad = 0.0]" );
					// When a counter was seen and other load data exist, a missing real load is
					// written as 0.000; getLogFileData prefers real load, so such an entry counts
					// as zero energy rather than falling back to the calculated load.
					realAbsLoad = 0.0d;
				}


				// UPS Data samling time is compleate!
				// Now pack all together and
				// wright it into the appropriate log file

				// If log time has changed from last write, then write a new log entry
				//
				if ( time2010 == lastTime2010 ){
					// A second entry for the same second is never written; the energy baseline has
					// already advanced by this point.
					logger.debug( "time2010 == lastTime2010 - continue" );
					// Not enough time since last log done
					continue;
				}
				lastTime2010 = time2010;


				// Write all values
				sTime2010 = time2010 + "";


				// Missing values are written as the text "null"; a full line looks like
				// "327801600;600.000;40.000;600.000".
				logLine = sTime2010 +
					";" +
					(( realAbsLoad != null ) ? FORMAT_THREE_DEC.format(realAbsLoad) : null );
				logLine += ";" + (( relLoad != null ) ? FORMAT_THREE_DEC.format(relLoad) : null);
				logLine += ";" + ((calculatedLoad != null) ? FORMAT_THREE_DEC.format(calculatedLoad) : null);

				logger.debug( "logLine: {}", logLine );

				// The same lock is held by readers and by the folder delete, so a reader never
				// sees a file whose header is half written.
				synchronized ( fileOperationsLock ) {

					// Get the monthly file of the log time
					// and add the new log entry;
					GregorianCalendar newDate = new GregorianCalendar();
					// The file follows the interval start, so the entry for the interval ending
					// just after midnight on the 1st goes into the previous month's file.
					newDate.setTimeInMillis( time );
					File f = getLogFile( newDate, true );

					appendToFile( logLine, f );
				}

			} catch(InterruptedException e) {
				logger.debug( "Thread Interrupted - break" );
				return;
			} catch (Exception e) {
				// Any other failure is logged and the loop goes on with the next interval.
				logger.error( e );
			}
		}

	}

	protected static long timestamp2010(long time) {
		// Integer division truncates: 2010-01-01 00:05:00.999 local gives 300, and times before
		// 2010 give negative values.
		return ( time - YEAR2010 ) / 1000;
	}

	/**
	 * Protected wrapper for a PrintStream.
	 * Mainly used to make testing easier.
	 *
	 * @param entry an entry to write in the file
	 * @param file the file to append to.
	 * @throws FileNotFoundException
	 */
	protected static void appendToFile( String entry, File file )
	throws FileNotFoundException {
		PrintStream out = null;

		try {
			 // Opened in append mode and closed after each line, so no handle is held between
			 // intervals.
			 out = new PrintStream(
					new FileOutputStream(file, true));
			out.println( entry );
		} finally{
			if ( out != null ){
				out.close();
			}
		}
	}

	/**
	 * Get't the real absolute load value, in Watt.
	 * @return null always.
	 */
	protected Double getRealAbsoluteLoad(){

		logger.debug( "RealAbsoluteLoad = null (this method always returns null)" );
		return null;
	}

	/**
	 * Gets the Energy Usage Load value, in Kilowatt/Hour.
	 * @return the value, or null if unavailable.
	 */
	protected Double getEnergyUsageLoad(){
		logger.debug( "Getting EnergyUsageLoad. ENERGY_USAGE_OID = {}", ENERGY_USAGE_OID );
		Double usage = null;
		try {
			// The value is parsed from its text, so any value whose toString is numeric works; a
			// null value or non-numeric text yields null through the catch.
			usage = Double.valueOf(
					dataSource.get( ENERGY_USAGE_OID )
					.getValue().toString());
			logger.debug( "EnergyUsageLoad = {}", usage );
		} catch ( Exception e ) {
			logger.debug( "EnergyUsageLoad. Retuning null. [Exception = {}]", e.getMessage() );
		}
		return usage;
	}


	/**
	 * Gets the relative load value, in %.
	 * @return the value, or null if unavailable.
	 */
	protected Double getRelativeLoad() {
		logger.debug( "Getting RelativeLoad. RELATIVE_LOAD_OID = {}", RELATIVE_LOAD_OID );
		Double load = null;
		try {
			load = Double.valueOf(
					dataSource.get( RELATIVE_LOAD_OID )
					.getValue().toString());
			logger.debug( "RelativeLoad = {}", load );
		} catch ( Exception e ) {
			logger.debug( "RelativeLoad. Retuning null. [Exception = {}]", e.getMessage() );
		}
		return load;
	}

	/**
	 * Calculates a load value with the following formula:
	 * <br>maxLoad * relLoad/100
	 * @return the value, or null if unavailable.
	 */
	protected Double getCalculatedLoad(){
		logger.debug("Getting CalculatedLoad.");
		Double load = null;
		Double maxLoad = getCalculatedMaximalLoad();
		Double relLoad = null;
		relLoad = getRelativeLoad();

		logger.debug("maxLoad = {}, relLoad = {}", maxLoad, relLoad);

		if ( maxLoad != null &&  relLoad != null ){

			// For example 2100 W max at 40 % gives 2100 * 40 / 100 = 840 W.
			load = Double.valueOf( maxLoad * relLoad / 100 );
			logger.debug( "CalculatedLoad (maxLoad * relLoad / 100) = {}", load );
		} else {
			logger.debug( "maxLoad & minLoad = null. Returning null" );
		}
		return load;
	}


	/**
	 * Gets the maximal load, expressed in Watt:
	 * <ul>
	 * <li>the maximal load reported by the UPS, if available;</li>
	 * <li>otherwise a value calculated from the UPS model name:
	 * <i>see {@link #parseModelNameToMaxLoad(String)}.</i></li>
	 * </ul>
	 *
	 * @return the maximal load, expressed in Watt, or null if the UPS model
	 * name is unavailable or an error occurred.
	 * @see #parseModelNameToMaxLoad(String)
	 */
	protected Double getCalculatedMaximalLoad(){
		Double load = null;
		logger.debug("Getting CalculatedMaximalLoad.");
		Double upsReportedMaxLoad = null;
		Double modelNameBasedLoad = null;
		try {
			// Get max load value from UPS
			upsReportedMaxLoad = getMaximalLoad();
			logger.debug( "maxLoad = {}" , upsReportedMaxLoad );

			if (upsReportedMaxLoad != null) {
				load = upsReportedMaxLoad;
				logger.debug( "CalculatedMaximalLoad (UPS maxLoad value): {}", load );
			} else {
				// Get UPS name
				logger.debug( "UPS maxLoad was null. Getting Max load based on UPS Model Name" );
				String upsName = getModelName();

				if ( upsName != null ){
					// Try to calculate the
					// maximal load of the UPS based
					// on model name
					load = parseModelNameToMaxLoad( upsName );
					logger.debug( "CalculatedMaximalLoad (based on UPS model Name): {}", load );

				} else {
					logger.debug( "CalculatedMaximalLoad (UPS model Name was null): {}", load );
				}
			}
		} catch ( Exception e ) {
			logger.debug( "CalculatedMaximalLoad (Exception): null [Exception = {}]", e.getMessage() );
			// Silently return no result
		}
		return load;
	}

	/**
	 * Parses a UPS model name in order to obtain a maximum load, expressed in Watt:
	 * <ul>
	 * <li>one or two digits followed by 'K' or 'k' are multiplied by 1000
	 * (ex: 3KVA becomes 3000VA);</li>
	 * <li>then the first group of 3 to 5 digits is taken as the VA rating;</li>
	 * <li>the result is multiplied by 0.7;</li>
	 * <li>if no rating is found or parsing fails, 700W is returned.</li>
	 * </ul>
	 *
	 * @param modelName the UPS model name
	 * @return the maximal load, expressed in Watt.
	 */
	public static final Double parseModelNameToMaxLoad(String modelName) {
		Double load = null;
		try {
			// 'Normalise' (mostly for 3KVA -> 3000VA) and parse the
			// model name.... and pray to have the right amount of
			// "3" digits entries
			String normalisedUpsName = modelName.replaceAll(
					"([0-9]{1,2})(K|k)",
			"$1XXX000").replaceAll(
					"XXX000",
			"000");

			//
			// Pray to have only one set of 3 or more ciphers ...
			String delim = "====AAA====";
			// Every 3 to 5 digit run is wrapped in delimiters, so element 1 of the split is always
			// the first such number, even when the name starts with it ("3000VA" splits into "",
			// "3000", "VA").
			normalisedUpsName = normalisedUpsName.replaceAll(
					"([0-9]{3,5})",
			delim+"$1"+delim );
			String digits[] = normalisedUpsName.split(delim);
			if ( digits.length < 2 ) {
				load = 700d;
			} else {
				// "UPS3000VA" gives 3000 * 0.7 = 2100; a null name throws and falls back to 700
				// below.
				load = (Double.valueOf( digits[1] ))*0.7;
			}
		} catch ( Exception e ) {
			load = 700d;
		}
		return load;
	}

	/**
	 * Get the the maximal load reported by the UPS.
	 * @return the value, or null if unavailable.
	 */
	protected Double getMaximalLoad() {
		logger.debug( "Getting MaximalLoad. MAX_LOAD_OID = {}", MAX_LOAD_OID);
		Double maxLoad = null;
		try {
			maxLoad = Double.valueOf(
					dataSource.get( MAX_LOAD_OID )
					.getValue().toString());
			logger.debug( "MaximalLoad: {}", maxLoad );
		} catch ( Exception e ) {
			logger.debug( "MaximalLoad: null [Exception: {}]", e.getMessage() );
		}
		return maxLoad;
	}

	/**
	 * Let's get a file based on a logging date. The base
	 * folder name is the one provided by the constructor.
	 * To the base folder name, the following is
	 * appended: <i>yyyy-mm.log</i>
	 * <ul>
	 * <li>yyyy gives the year and
	 * <li>mm the month (01 => January, 02 => February, etc...
	 * </ul>
	 * If the file does not exist, it is created (with a header) if the canCreate
	 * parameter is true.
	 *
	 * @return the file
	 * @throws IOException  if this pathname's parent is not a directory, folder does not exist and can't be created
	 * @throws FileNotFoundException if the log file is a directory rather than a regular file, or for some other reason cannot be opened for writing.
	 * @param date the logging date
	 * @param canCreate if true, creates the file as well as its parent folder
	 * when they do not exist.
	 */
	protected File getLogFile( GregorianCalendar date, boolean canCreate ) throws IOException, FileNotFoundException {
		File out = null;

		// Get file name
		// It is made of the year and month
		int year = date.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 to 12 are written.
		String month = (date.get(Calendar.MONTH) + 1) + "";

		// Ensure two characters are used to store the month
		// in order to keep things sorted
		// (ex: 08 for August and 12 for December and not 8 and 12)
		//
		if (month.length() < 2) {
			month = "0" + month;
		}

		// The file is in the log folder
		out = new File( logFolder, year + "-" + month  + ".log" );

		// Verify rights...
		if ( ( ! logFolder.canWrite() ) || ( out.exists() && ( ! out.canWrite() ) ) ) {
			logger.error( "File " + out + " is not writeable. UPS Load will not be logged." );
		}

		// If the file does not exist, create it
		if ( canCreate && !out.exists() ) {

			// The file is created by opening it for append, so the header is written only when the
			// file did not exist before.
			if( ! out.getParentFile().exists() ) {
				// Create the folder
				out.getParentFile().mkdirs();
			}

			// Add the header line to the log file
			PrintStream f =
				new PrintStream(new FileOutputStream(out, true));
			f.println("#");f.println("# Energy usage log");f.println("#");
			f.println("# $month=" + year + "-" + month);
			f.println("# $interval=" + (INTERVAL/1000));
			// The header records the UPS values read at file creation; they may query the data
			// source.
			f.println("# $modelname=" + getModelName());
			f.println("# $firmware=" + getFirmware());
			f.println("# $firmware1=" + getFirmware1());
			f.println("# $firmware2=" + getFirmware2());
			// Header lines start with "#" and getLogFileData skips them.
			f.println("# $calculatedMaxLoad=" + getCalculatedMaximalLoad());
			f.println("#");
			f.println("#2010timestamp;realLoad(watts);relativeLoad(percentage);calculatedLoad(watts)");
			f.println("#");
			f.close();
		}

		return out;
	}

	/**
	 * Let's get a file based on a logging date. The base
	 * folder name is the one provided by the constructor.
	 * To the base folder name, the following is
	 * appended: <i>yyyy-mm.log</i>
	 * <ul>
	 * <li>yyyy gives the year and
	 * <li>mm the month (01 => January, 02 => February, etc...
	 * </ul>
	 * If the file does not exist, it is created (with its folder) if the canCreate
	 * parameter is true.
	 *
	 * @return the file
	 * @throws IOException  if this pathname's parent is not a directory, folder does not exist and can't be created
	 * @throws FileNotFoundException if the log file is a directory rather than a regular file, or for some other reason cannot be opened for writing.
	 * @param d the logging date
	 * @param canCreate if true, creates the file as well as its parent folder
	 * when they do not exist.
	 */
	protected File getLogFile( Date d, boolean canCreate ) throws FileNotFoundException, IOException {
		GregorianCalendar date = new GregorianCalendar();

		// The month is resolved in the default time zone.
		date.setTimeInMillis( d.getTime() );

		return this.getLogFile( date, canCreate );
	}

	/**
	 *
	 * @return the current firmware revision. If unavailable,
	 * <code>null</code> is returned.
	 */
	protected String getFirmware() {
		if ( firmwareCache != null ){
			return firmwareCache;
		}
		String fw = null;
		try {
			fw = dataSource.get( FirmwareRevision.kOid )
			.getValue().toString();
			firmwareCache=fw;
		} catch ( Exception e ) {
			fw = null;
		}
		return fw;
	}

	/**
	 *
	 * @return the current firmware revision. If unavailable,
	 * <code>null</code> is returned.
	 */
	protected String getFirmware1() {
		if ( firmwareCache1 != null ){
			return firmwareCache1;
		}
		String fw = null;
		try {
			fw = dataSource.get( DecimalFirmwareRevision.kOid )
			.getValue().toString();
			firmwareCache1=fw;
		} catch ( Exception e ) {
			fw = null;
		}
		return fw;
	}

	/**
	 *
	 * @return the current firmware revision. If unavailable,
	 * <code>null</code> is returned.
	 */
	protected String getFirmware2() {
		if ( firmwareCache2 != null ){
			return firmwareCache2;
		}
		String fw = null;
		try {
			fw = dataSource.get( LegacyFirmwareRevision.kOid )
			.getValue().toString();
			firmwareCache2=fw;
		} catch ( Exception e ) {
			fw = null;
		}
		return fw;
	}

	/**
	 * Protected wrapper to retrieve the UPS model name.
	 * Mainly used for testing.
	 *
	 * @return the UPS  model name (ex: "SURT3000RMXLI")
	 */
	protected String getModelName() {
		if ( modelNameCache != null ){
			return modelNameCache;
		}
		String name = null;
		try {
			name = dataSource.get( ModelName.kOid ).getValue().toString();
			modelNameCache = name;
		} catch ( Exception e ) {
			name = null;
		}

		return name;
	}

	/**
	 * returns the log files list for the given dates interval.
	 *
	 * @param startDate the start date.
	 * @param endDate the end date.
	 */
	public List<String> getLogFiles(Date startDate, Date endDate) {
		// The range may be a single instant; only an end before the start is refused.
		if (startDate == null) {
			logger.error( "Start Date is null." );
			throw new IllegalArgumentException("Start Date is null.");
		} else if (endDate == null) {
			logger.error( "End Date is null." );
			throw new IllegalArgumentException("End Date is null.");
		} else if ( endDate.before( startDate )) {
			logger.error( "End Date can not be before Start Date." );
			throw new IllegalArgumentException("End Date can not be before Start Date.");
		}

		List<String> filteredLogFiles = new ArrayList<String>();
		synchronized ( fileOperationsLock ) {
			DateRangeFileNameFilter filter = new DateRangeFileNameFilter(startDate, endDate);
			// list returns null when the folder is missing or cannot be read, giving an empty
			// list; the order of the names is not defined.
			String[] logFileNames = logFolder.list(filter);
			if (logFileNames != null) {
				// The list returned from Arrays.asList is fixed-size.
				filteredLogFiles = Arrays.asList(logFileNames);
			}
		}
		//
		return filteredLogFiles;
	}


	/**
	 * Returns the UPS log file's entries*/
	protected TreeMap<Date, Double> getLogFileData(String fileName) throws IOException {
		TreeMap<Date, Double> logFileData = new TreeMap<Date, Double>();
		String timeStamp = null;
		Date timeStampDate = null;
		long timeStamp2010 = 0L;
		double loadKWH = 0d;
		String realLoadW = null;
		String relativeLoadPercent = null;
		String calculatedLoadW = null;
		int countDataEntries = 0;
		int logFileDataSize = 0;

		synchronized ( fileOperationsLock ) {

			File logFile = new File(logFolder, fileName);
			// Throws FileNotFoundException when the file is missing; the lock keeps the writer
			// from appending while the file is read.
			BufferedReader bufferedReader = new BufferedReader(new FileReader(logFile));
			try {
				String currentLine = null;
				while ((currentLine = bufferedReader.readLine()) != null) {
					StringTokenizer tokens = new StringTokenizer(currentLine, ";");

					// Counts every line, headers and blank lines included.
					countDataEntries++;
					// Header lines, entries with no values at all, and blank lines carry no data.
					if (!currentLine.startsWith("#") && !currentLine.endsWith("null;null;null") && !currentLine.equals("")) {
						// StringTokenizer merges adjacent delimiters, so a line with an empty
						// field has fewer than 4 tokens and is skipped.
						if (tokens.countTokens() == 4) {
							timeStamp = tokens.nextToken().trim();
							realLoadW = tokens.nextToken().trim();
							relativeLoadPercent = tokens.nextToken().trim();
							calculatedLoadW = tokens.nextToken().trim();

							try {
								// Get the 2010 time stamp
								timeStamp2010 = Long.parseLong(timeStamp);
								// Offset it with the 2010 UNIX time stamp to get the correct default time zone time
								timeStamp2010 *= 1000L;
								// The inverse of timestamp2010: 300 becomes 2010-01-01 00:05:00
								// local time.
								timeStamp2010 += YEAR2010;

								timeStampDate = new Date(timeStamp2010);
							} catch (NumberFormatException ex) {
								logger.error("Error parsing UPS-Data entry '" + currentLine + "'. Error occured converting timestamp to a long. Timestamp value = '"
										+ timeStamp + "'");
								// eat the exception.
								continue;
							}

							// Real load is preferred and the calculated load is the fallback; the
							// relative load is not used. 600 W over one interval becomes 600 /
							// 12000 = 0.05 kWh.
							if (!realLoadW.equals("null")) {
								try {
									loadKWH = Double.parseDouble(realLoadW);
								} catch (NumberFormatException ex) {
									logger.error("Error parsing UPS-Data entry '" + currentLine
											+ "'. Error occured converting RealLoad(watts) to a double. RealLoad(watts) value = '" + realLoadW + "'");
									continue;
								}
							} else {
								if (!calculatedLoadW.equals("null")) {
									try {
										loadKWH = Double.parseDouble(calculatedLoadW);
									} catch (NumberFormatException ex) {
										logger.error("Error parsing UPS-Data entry '" + currentLine
												+ "'. Error occured converting CalculatedLoad(watts) to a double. CalculatedLoad(watts) value = '"
												+ calculatedLoadW + "'");
										continue;
									}
								} else {
									// not log data to parse for this entry. Skip it!
									continue;
								}
							}

							// Convert from the interval's average watts to kwh.
							loadKWH = loadKWH * KILOWATT_HOUR;

							// The first entry for a timestamp is kept and later duplicates are
							// dropped; the TreeMap keeps dates in ascending order.
							if (!logFileData.containsKey(timeStampDate)) {
								logFileData.put(timeStampDate, loadKWH);
								logFileDataSize++;
							}
						}
					}
				}
			} finally {
				bufferedReader.close();
			}
		}

		// Log only if debug is enabled
		if (logger.isDebugEnabled()) {
			logger.debug("EnergyUsageLogger: Total number of UPS log file entries = " + countDataEntries);
			logger.debug("EnergyUsageLogger: Number of UPS usable log file entries = " + logFileDataSize);
		}

		return logFileData;
	}

	private void writeUPSEnergy4BValue( Double energyUsage ) {

		// Skipped silently when there is no storage or component id.
		if ((energyUsage != null) && (permanentStorage != null) && (componentId != null)) {
			try {
				permanentStorage.writeData(componentId, ENERGY_USAGE_LAST_LOGGED_ENERGY_4B_ID, energyUsage);
				logger.debug("M11.cfg: Stored last logged Energy_4B value: {}", energyUsage);
			} catch (StorageEntryException e) {
				logger.error("Failed to store last logged Energy_4B value: {} [Error: {}] ", energyUsage, e);
			}
		}
	}

	private Double readUPSEnergy4BValue() {

		Double value = null;

		// null is returned when there is no storage, no component id or no stored value.
		if ((permanentStorage != null) && (componentId != null)) {
			try {
				value = (Double) permanentStorage.readData(componentId, ENERGY_USAGE_LAST_LOGGED_ENERGY_4B_ID);
				logger.info("Retrieved last logged Energy_4B value " + value);
			} catch (StorageEntryException e) {
				logger.info("No last logged Energy_4B value in permanent storage");
				// No previous Energy_4B value stored
			}
		}

		return value;
	}

	/**
	 * synchronised method to delete the energy log files that are greater than one year old from now
	 * @return true if all log files that are greater than one year were deleted. otherwise false is returned
	 */
	public synchronized boolean deleteEnergyLogFilesGreaterOneYearOld() {
		boolean isEnergyLogsFilesDeleted = false;
		int totalEnergyLogFiles = 0;
		Date currentDate = new Date();

		DeleteUpsLogFilesFilter filter = new DeleteUpsLogFilesFilter(currentDate);
		String[] energyLogFileNames = logFolder.list(filter);
		List<String> listEnergyLogFiles = (energyLogFileNames == null) ? new ArrayList<String>() : Arrays.asList(energyLogFileNames);

		for (String energyLogFile : listEnergyLogFiles) {
			File energyLogFileObj = new File(logFolder, energyLogFile);
			// Only existing, writable regular files are deleted and counted.
			if (energyLogFileObj.exists() && energyLogFileObj.canWrite() && !energyLogFileObj.isDirectory()
					&& energyLogFileObj.delete()) {
				totalEnergyLogFiles++;
				logger.debug("Deleted UPS Log File: '" + energyLogFile + "' at User request. It was more then 1 year old.");
			}else{
				logger.debug("Unable to delete UPS Log File: '" + energyLogFile + "' at User request (Log file is more then 1 year old).");
			}
		}
		// Also true when no file was old enough, since 0 equals 0.
		if (totalEnergyLogFiles == listEnergyLogFiles.size()) {
			isEnergyLogsFilesDeleted = true;
		}
		return isEnergyLogsFilesDeleted;
	}

	public boolean deleteEnergyLogsDir() throws IOException {
		boolean isEnergyLogsDirDeleted = false;
		int totalEnergyLogFiles = 0;

		synchronized ( fileOperationsLock ) {

			// Deletes the whole folder and its contents under the file lock, so no entry is
			// appended while it is removed.
			isEnergyLogsDirDeleted = deleteDirectory(logFolder);
			// The File is rebuilt from the same path; getLogFile recreates the folder on the next
			// write.
			if (isEnergyLogsDirDeleted) {
				// restoring the logFolder object in case rotating log files had to be executed
				logFolder = new File(logFolder.getPath());
			}
		}

		return isEnergyLogsDirDeleted;
	}

	private boolean deleteDirectory(File path) {
	    // Contents are removed first, because File.delete only removes an empty folder; failures
	    // on inner files show only as a false result for the folder.
	    if( path.exists() ) {
	      File[] files = path.listFiles();
	      if (files != null){
			  for(int i=0; i<files.length; i++) {
			         if(files[i].isDirectory()) {
			           deleteDirectory(files[i]);
			         }
			         else {
			           files[i].delete();
			         }
			   }
	      }
	    }
	    return( path.delete() );
	}

	// MAIN (only here for test purposes!)
	// DO NO USE IN REAL SYSTEMS
	private static void usage() {
		System.out.println( "Usage:" );
		System.out.println( "    java EnergyUsageLogger <log files ouput directory> " );
	}
	/**
	 * This main method generates and stores, in monthly files,
	 * simulated log entries.
	 * The mothods parameters are:
	 * <ul>
	 * <li>args[0] = log output directory (ex: "scratch");
	 * </ul>
	 * Every 5 minutes between 2010-01-01 00:00:00 and 2021-01-01 00:00:00 will be simulated.
	 * The method will:
	 * <ul>
	 * <li>generate a log entry with a load depending on the month of year;
	 * <li>every 4th entry, alternately write an entry without any load or an entry without the real load;
	 * </ul>
	 * @param args (see above)
	 * @throws IOException if an output file can't be written
	 * @throws FileNotFoundException if an output file can't be written
	 */
	public static void main(String args[]) throws FileNotFoundException, IOException {
		GregorianCalendar start = new GregorianCalendar( 2010, 0, 1 );
		GregorianCalendar finish = new GregorianCalendar( 2021, 0, 1 );
		String line;

		// 1 => January, 12 => December.
		// Monthly load (W of base load)
		double monthlyLoad[] =
		{ 100d, 200d, 300d, 400d, 500d, 600d, 700d, 800d, 900d, 1000d, 1100d, 1200d };

		final double maxLoad = 1500d;
		double loadKWH = 0;
		double relLoad = 0;
		double calculatedLoad = 0;

		if ( args.length != 1 ) {
			usage();
			return;
		}


		File logsFolder = new File( args[0] );
		long startTS = start.getTimeInMillis();
		long finishTS = finish.getTimeInMillis();
		long time = 0;
		long time2010 = 0;
		File f = null;
		File lastFile = null;
		Date date = new Date();
		long counter=0;

		boolean pause = false;
		int pauseStep = 0;
		double ranValue = 0d;

		if ( !logsFolder.exists() && !logsFolder.mkdirs() ) {
			logger.debug( "Failed to create folder: " + logsFolder );
			throw new RuntimeException( "Failed to create folder: " + logsFolder );
		}

		// Make a dummy EnergyUsage logger
		EnergyUsageLogger el = new EnergyUsageLogger( new EnergyUsage(), logsFolder, null, null ) {

			@Override
			protected String getModelName() {
				return "TestUPS";
			}

			@Override
			protected String getFirmware() {
				return "630.XCC";
			}

			@Override
			protected String getFirmware1() {
				return "630.XCC_1";
			}

			@Override
			protected String getFirmware2() {
				return "630.XCC_2";
			}

			@Override
			protected Double getCalculatedMaximalLoad() {
				return 1500d;
			}

		};


		//
		// Let's generate log entries from 2010 to 2020
		SecureRandom random = new SecureRandom();

		// One entry every 5 minutes from 2010-01-01 up to, but not including, 2021-01-01.
		for ( time = startTS; time  < finishTS; time  += INTERVAL ) {

			// counts every log entry.
			counter++;

			// Pause simulation is not implemented
			if ( random.nextDouble() < 0.001 ) {
			}

			line = "";

			time2010 = timestamp2010( time );

			date.setTime( (time2010 * 1000l) + YEAR2010 );

			// Just test values... simulate with random
			ranValue = random.nextDouble() * 100d;

			loadKWH = maxLoad * ( random.nextDouble() * 100d ) / 100d;

			// Apply some seasonal variation
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTimeInMillis( time );
			// The seasonal value replaces the random load: January gives 100 and December 1200.
			calculatedLoad = loadKWH = monthlyLoad[ gc.get(Calendar.MONTH) ];
			relLoad = loadKWH;

			// Have every fourth ccall to fail add safe pause
			if ( counter % 4l == 0l ) {

				// entry will not be written properly
				switch ( pauseStep ) {
					case 0:
						// Make entry with a great gap
						line = time2010     +";null;null;null";
					break;
					case 1:
						// Make entry with no real load
						line = time2010 +";null;"+Double.valueOf(relLoad) + ";" + Double.valueOf(calculatedLoad);
					break;
					default:
						// Make a complete entry
						line = time2010 + ";"+ Double.valueOf(loadKWH) +";"+Double.valueOf(relLoad) + ";" + Double.valueOf(calculatedLoad);
					break;
				}
				// pauseStep only takes 0 and 1, so the 4th entries alternate between an all-null
				// entry and one without real load.
				pauseStep++;
				if ( pauseStep > 1 ) {
					pauseStep = 0;
				}
			} else {
				line = time2010 + ";"+ Double.valueOf(loadKWH) +";"+Double.valueOf(relLoad) + ";" + Double.valueOf(calculatedLoad);
			}

			// Creates the month's file with its header on first use.
			f = el.getLogFile( gc, true );

			if ( ! f.equals( lastFile ) ) {
				System.out.println( "Writing UPS test log file: " + f.getAbsolutePath() );
				lastFile = f;
			}

			// Saves to file...
			appendToFile( line, f );
		}

		System.out.println("Completed!");

	}

}
