package com.meldevo.m11.components.EventLogger.Logger;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.services.eventLoggingGroup.FormattedEventInfo;
import com.meldevo.m11.ds.services.eventLoggingGroup.ILogAccessor;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Responsibilities:
 *	1. responsible for all persistent storage required by the logs
 *	2. responsible for knowing the file names
 *	3. responsible for reading and writing
 * depends on knowing that the file is truncated when it reaches "theMaximumFileSize"
 * the file doesn't know about the "view"

 * In netware, the output file is closed after each log write.
 */
public class FileLogger {
	private static final Logger theLogger = LogManager.getLogger(FileLogger.class);
    /**
     * This is an entry count, not bytes. Reaching it cuts the log to two thirds of it.
     */
    private static final	int			kDefaultLogFileMaximum = 1000;			// Default log size is 1000 handled locally to this class
	private static final	long		kSecondsPerHour 					= 60 * 60;
	private static final	long		kSecondsPerDay 					= (24*kSecondsPerHour);
	private static final	long		kSecondsToMillisecondsConversion 	= 1000;
	/**
	 * 30 days in seconds: 30 * 86400 = 2,592,000.
	 */
	private static final	int			kDefaultTruncation 				= (int) (30*kSecondsPerDay);	// Default to 30 days
	private static final	String		kDefaultLogFile 					= "EventLog";
	// Export to the utility directory
	private static final	String		kUtilsDir						= "utils" + File.separator;	
	private static final	String		kTimeFormatPattern 				= "HH:mm:ss";
	private static final String kAscending = "ASC";
	
	// log file
	private String			theLogFileName 				= kDefaultLogFile;
	private ObjectOutputStream 	theOutputStream;
	private ObjectInputStream 	theInputStream;
	private int 				theMaximumFileSize 			= kDefaultLogFileMaximum;
	/**
	 * Mirrors the file in write order, oldest first. Pruning edits this cache, then the file is
	 * rewritten from it.
	 */
	private Vector		theLoggedData;							// a cache of the data
	// clearing params
	private int 				theTruncationPeriod 			= kDefaultTruncation;
	/**
	 * Period pruning runs only while this flag is set; length pruning always runs.
	 */
	private boolean 			theEnableTruncationPeriodFlag 	= false; 	// default to NEVER
	private boolean 			theIsNetware 					= false;
	
	public FileLogger ()
		throws IOException
	{
		super();
		// get data into the cache
		theLoggedData = read_all_data();
		set_netware_flag();
   	}
	
	public FileLogger(String aLogFileName)
		throws IOException
	{
		super();
		// A null name throws before anything is read, so no cache is built.
		if (aLogFileName != null) {
			theLogFileName = aLogFileName;
			// get data into the cache
			theLoggedData = read_all_data();
			set_netware_flag();
		} else {
			throw new IOException ();
		}
	}
	
	public void log(Object anEntry)
		throws InvalidValueException
	{
		try {
			// If pruning throws, the entry is not written.
			prune_log_file();
			save_data (anEntry);
		} catch (IOException theException) {
			if (M11Debug.Development) M11Debug.log ("error log bad write: " + theException);
			if (M11Debug.Development) M11Debug.log (theException);
		}
	}
	
	public void setLogMaximumSize (int aMaximumSize)
		throws IOException
	{
		theMaximumFileSize = aMaximumSize;
		prune_log_file();
	}
	
	public void setLogLocation(String aLogFileName)
		throws InvalidValueException
	{
		try {
			// The streams of the old file are closed before the name changes. The next save finds
			// no output stream and rewrites the new file from the freshly read cache.
			close_log();
			theLogFileName = aLogFileName;
			// refresh the cache
			theLoggedData = read_all_data();
		} catch (IOException theException) {
			if (M11Debug.Development) M11Debug.log ("Bad file name");
			throw new InvalidValueException (
				"setLogLocation: Bad File Name",theException);
		}
	}
	
	/**
	 * The value is in seconds and is turned into milliseconds as a long when pruning.
	 */
	public void setTruncationPeriod(int aSeconds)
		throws IOException
	{
		theTruncationPeriod = aSeconds;
		prune_log_file();
	}
	
	public void setEnableTruncationPeriodFlag (boolean _aFlag)
		throws IOException
	{
		theEnableTruncationPeriodFlag = _aFlag;
		prune_log_file();
	}
	
	public ILogAccessor getLoggedData()
		throws IOException
	{
		prune_log_file();
		// The accessor gets a clone, so later logging does not change its entries.
		return new FileLogAccessor(get_all_data());
	}
	
	public Object getRangeLoggedData(int index, int noOfItems,String ascOrDesc,Locale locale)
	{
		// A negative index becomes 0 and noOfItems is capped at the count. Example: index 10 and
		// noOfItems 5 give an empty result.
		if (index < 0) index = 0;
		int count = getCount();
		if (noOfItems > count) noOfItems = count;
		FileLogAccessor fl = new FileLogAccessor(getRangeData(index, noOfItems,ascOrDesc,locale));
		Vector vec = null;
		try {
		  // Should getAll throw, vec stays null and null is returned.
		  vec = (Vector)fl.getAll();
		}
		catch (Exception e) {
			if (M11Debug.Development) M11Debug.log("Exception getting range: "+e);
		}
        return vec;
    }

	public String getLocation() { return theLogFileName; }
	public int getLogMaximumSize() { return theMaximumFileSize; }
	public int getTruncationPeriod() { return theTruncationPeriod; }
	public boolean getEnableTruncationPeriodFlag () { return theEnableTruncationPeriodFlag; }
    
	//******************************************************************************
	// erase the log
	//******************************************************************************
	public void eraseLog()
		throws IOException
	{
		// The streams are closed and the file deleted before the cache is emptied. The next save
		// then writes a new file holding just a header and that entry.
		delete_all_logged_data();
		// update the cache
		theLoggedData.removeAllElements();
	}
	
	//******************************************************************************
	// export the log 
	// Writes to the given file name; when none is given, writes to the
	// utility directory using the log file name with .txt added.
	//******************************************************************************
	public void exportLog(String aFileName)
	{
		// allow for exports to suceed
		boolean rc = true;
				
		String theLocalFileName =  null;
		String theFullFileName =  null;
		String theRichLine = null;
		java.util.Date theEventDate = null;
		String theEventTime = null;
		String theEventDateString = null;
		IFormatter theFormatter = null;

		
		// Get the data model to get the users locale, needed for formatting.
		IPCBESettings theDM = (IPCBESettings)DataModelRegistry.getDataModel(IPCBESettings.class);
				
		// date and time formats in the user's locale
		DateFormat	theDateFormat = DateFormat.getDateInstance (DateFormat.SHORT, theDM.getLocale());
		SimpleDateFormat	theTimeFormat = new SimpleDateFormat(kTimeFormatPattern, theDM.getLocale());
										
	    if (aFileName == null || aFileName.isEmpty())
	    {
	    	theLocalFileName = getLocation();
	    	theFullFileName =  kUtilsDir + theLocalFileName + ".txt"; 
	    	// The mkdirs result is not checked; if the directory is missing, the open below fails
	    	// with FileNotFoundException.
	    	new File(kUtilsDir).mkdirs();
	    } else {
	    	theFullFileName = aFileName;
	    }
			
		// Try and get the stream to write the data out to.
		try (FileOutputStream theFileOutputStream = new FileOutputStream(theFullFileName);
			PrintStream thePrintStream = new PrintStream(theFileOutputStream, false, "UTF-8") ) {
			
			// Get all of the data and export it from the newest event to the oldest.
			Vector theDataToBeExported = get_all_data();

			// Now write out each event to the export file.
			for (int i = theDataToBeExported.size()-1; i>=0; i--)
		    {
				// Every cached entry is cast to Event; any other type throws ClassCastException
				// out of this method.
				Event theCurrentEvent = (Event) theDataToBeExported.elementAt(i);
					
				// First get all of the data from the current event.
				theEventDate = theCurrentEvent.getTimestamp();
				theEventTime = theTimeFormat.format(theEventDate);
				theEventDateString = theDateFormat.format(theEventDate);
				theFormatter = theCurrentEvent.getFormatter();
					
				// Format the rich string here into a non rich string.
				try {
				   theRichLine = theFormatter.format(theCurrentEvent, theDM.getLocale());
				} catch (FormatterException theException) {
					// Will process this outside of the for loop.
					rc = false;
				} catch (UnsupportedLocaleException uleException) {
					// This should never really occur here since the exports are based on the installed locale, but still
					// Will process this outside of the for loop.
					rc = false;
				}
					
				// Was there an exception that occurred? If so, then report it since it is probably an application error. 
				// Also ensure that the file is deleted.
				if (rc == false)
				{
					theLogger.warn("A format error occurred; export job terminated.");
					// Export stops at the first format failure. The lines already written are
					// removed along with the file below.
					break;
				} else {	
					// Build up the date/time/rich string and write to the stream. 
					if (theRichLine != null) {						
						// Send the output to the print stream where it will be written to disk.
						thePrintStream.println(theEventDateString + " " + theEventTime + " " + theRichLine);
						// Flushing after each line keeps the file current up to the last event
						// written.
						thePrintStream.flush();
					}
				}
		    }
		    // The print stream is closed before the delete. The try-with-resources closes it again
		    // at the end, and a repeated close of these streams does nothing.
		    if (rc == false) {
		    	 //close the write stream to flush any data then delete the file.
		    	 // The for loop above ensures that we do not get here in the middle of the export.
		    	 thePrintStream.close();
		    	 // A failed delete is only logged, and the partial file stays.
		    	 if (!new File(theFullFileName).delete())
		    	 {
		    		 // Need to remove the corrupted export file.
		    		 theLogger.warn("Corrupted export file could not be removed.");
		    		
		    	 }
		    }
		} catch (FileNotFoundException e) {
			theLogger.warn("Could not create export file \"" + theFullFileName + "\"");
			
		} catch (UnsupportedEncodingException uee) {
			// UTF-8 is always supported by the Java platform, so this is not expected.
			theLogger.warn("Could not create export file: {}", uee);
			
		} catch (IOException ioe) {
			theLogger.warn("Could not create export file: {}", ioe);
			
		}
	}
	
	//*****************************************************************************************
	// get the number of persisted events, will be used in finding the range
	//*****************************************************************************************		
	public Integer getCount()
	{
		// Counts the cache, not the file.
		Integer theNumObjects = null;
		
		theNumObjects = theLoggedData.size();
		
		return theNumObjects;
	}
	
	private synchronized void save_data(Object anEvent)
	{
		try {			
			if (null == theOutputStream) {
				prepare_for_output ();
			}
			// Opening the stream lazily rewrites the whole file from the cache first, and only
			// then is the new entry appended. The cache gets the entry only after a successful
			// write and flush.
			theOutputStream.writeObject(anEvent);
			theOutputStream.flush();
			// Clears the stream's back-reference table so each entry is written in full and the
			// table does not grow with the log. An object logged twice is therefore stored twice
			// rather than as a reference.
			theOutputStream.reset();						
			// update the cache
		 	theLoggedData.addElement(anEvent);
			if (theIsNetware) {
				// On netware the stream is closed after each write. The next save reopens it by
				// rewriting the whole file from the cache.
				close_log();
			} // netware					 			
		} catch (IOException theException) {
			if (M11Debug.Development) M11Debug.log ("log: bad write");
			if (M11Debug.Development) M11Debug.log (M11Debug.kSeverityDevelopment,theException);
		}
	}
	 				
//	 *************************
//	 prune methods must:
// 	1. remove to cache and file
//	 2. return TRUE if stacks change
// 	*************************
 	private synchronized boolean prune_log_file_length()
 		throws IOException
 	{
 		// get data from cache and remove things from the cache but not the file
 		Vector theData = get_all_data();
 		boolean theMadeChangeFlag = false;
 		// Triggers at the limit, not above it. With max 0 this is true on every call, so the cache
 		// is emptied each time.
 		if (theData.size() >= theMaximumFileSize) {
 			// keep the newest two thirds of the maximum size, removing the oldest elements 
			int total_number_of_elements = theData.size();
			// remove all the old ones
			theLoggedData.removeAllElements();
			// remove the old ones from the real file - we'll rewrite them lates
			try {
				// Keeps the newest 2*max/3 entries using integer division. Example: max 1000 and
				// 1000 entries give a start of 1000-666=334, so 666 are kept. With max 0 or 1
				// nothing is kept.
				for(int i= total_number_of_elements - (2*theMaximumFileSize/3); i< total_number_of_elements ; i++) {
					Object o = theData.elementAt(i);
					// don't rewrite it yet
					theLoggedData.addElement(o);				
				}
				// This method changes only the cache; the flag tells prune_log_file to rewrite the
				// file.
				theMadeChangeFlag = true;
				theLogger.warn ("Log truncation. length: " + theMaximumFileSize);	
			} catch (Exception theException) {
				if (M11Debug.Development) M11Debug.log ("prune_log_file: cannot write data, total_number_of_elements " + theException);
				if (M11Debug.Development) M11Debug.log (M11Debug.kSeverityDevelopment,theException);
			}	
		}
 		return theMadeChangeFlag;
 	}
	
 	private synchronized boolean prune_log_file_period()
 		throws IOException
 	{
 		// get data from cache and remove things from the cache but not the file
 		Vector theData = get_all_data();
 		boolean theMadeChangeFlag = false;
 		if (theData.size()==0) return theMadeChangeFlag;	// it's a zero length file
 		
 		// int times long is computed as long. Example: 30 days gives 2,592,000 s, which is
 		// 2,592,000,000 ms.
 		long theTimeDiff = theTruncationPeriod * kSecondsToMillisecondsConversion; 
		long theOldTime = (System.currentTimeMillis() - theTimeDiff);
		Date theOldDate = new Date (theOldTime);
 		 		
 		// Only the first entry is checked, which relies on the cache being oldest first in
 		// timestamp order.
 		Date theFirstDate = ((Event)theData.elementAt(0)).getTimestamp();
 		// if the oldest date in the list is before (older) than the required date "theOldDate"
 		// then there are old elements to prune.
 		if (theFirstDate.before(theOldDate)) {
 			// remove all the old ones
			theLoggedData.removeAllElements();
			// remove the old ones from the real file - we'll rewrite them lates
			try {
				Enumeration theElements = theData.elements();
				while (theElements.hasMoreElements()) {
					Event theEvent = (Event) theElements.nextElement();
					// An entry stamped exactly at the cutoff is kept.
					if (! theEvent.getTimestamp().before(theOldDate)) {
						// newer event so store it in the cache
						theLoggedData.addElement(theEvent);
					}
				}
				theMadeChangeFlag = true;
				theLogger.warn ("Log truncation. period: " + theOldDate.toString());
			} catch (Exception theException) {
				if (M11Debug.Development) M11Debug.log ("prune_log_file_period: cannot write data" + theException);
				if (M11Debug.Development) M11Debug.log (M11Debug.kSeverityDevelopment,theException);
			}	
 		}
 		return theMadeChangeFlag;
 	}
 	
 	private void prune_log_file()
 		throws IOException
 	{
 		boolean theMadeChangePeriodFlag = false;
 		int theOldEventCount = 0;
 		if (theEnableTruncationPeriodFlag)
 			theMadeChangePeriodFlag = prune_log_file_period();
 		// Period pruning runs first and length pruning always runs. The file is rewritten once if
 		// either one changed the cache.
 		boolean theMadeChangeLengthFlag = prune_log_file_length();
  		// if anything changed then reflect that in the persistence
		if (theMadeChangePeriodFlag || theMadeChangeLengthFlag) {
			// rewrite the file from the cache
			prepare_for_output();
			// in netware, the output stream is closed before gong idle.
			if (theIsNetware && null != theOutputStream) {
				// On netware the stream is closed right after the rewrite, so no handle stays open
				// while idle.
				theOutputStream.close ();
				theOutputStream = null;
			}
		}
 	}
	
	private void close_log() 
	{
		try {
			if (null != theOutputStream) {
				theOutputStream.close();
				theOutputStream = null;
			}
			if (null != theInputStream) {
				theInputStream.close();
				theInputStream = null;
			}
		} catch (IOException theException) {
			if (M11Debug.Development) M11Debug.log ("close_log: cannot close log file: " + theException);
		}	
	}
	
	private boolean close_export_log(FileOutputStream theOutputFileStream, PrintStream theOutputPrintStream)
	{
		boolean rc = true;

		try {
			if (null != theOutputPrintStream) {
				theOutputPrintStream.close();
				theOutputPrintStream = null;
			}
			if (null != theOutputFileStream) {
				theOutputFileStream.close();
				theOutputFileStream = null;
			}
		} catch (IOException theException) {
			rc = false;
			if (M11Debug.Critical) M11Debug.log("Cannot close export log streams.");
		}	
		return rc;
	}
	private Vector get_all_data()
	{
		// The clone is shallow: the Vector is new, but the entries are shared with the cache.
		return (Vector)theLoggedData.clone();
	}

	/**
	 * noOfItems is used as an exclusive end position, not as a count. Positions past the cache
	 * size make Vector.get throw. Ascending goes from index to noOfItems-1; any other value goes
	 * in the reverse order.
	 */
	public Vector getRangeData(int index, int noOfItems,String ascOrDesc,Locale locale) {
		Vector vec = new Vector();
		if (ascOrDesc != null && ascOrDesc.equalsIgnoreCase(kAscending)) {
			for (int i = index; i < noOfItems; i++) {
				Event event = (Event)theLoggedData.get(i);
				FormattedEventInfo info = new FormattedEventInfo();
				try {
					info.setEventText(event.getFormatter().format(event,locale));
					info.setDate(event.getTimestamp());
					info.setObjectId(event.getObjectId());
				}
				catch (Exception fe) {
					if (M11Debug.Development) M11Debug.log("Exception Formatting event: "+fe);
				}
				// The info is added even when formatting failed, with the fields after the failing
				// step left unset.
				vec.add(info);
			}
		}
		else {
			for (int i = noOfItems - 1; i >= index; i--) {
				Event event = (Event)theLoggedData.get(i);
				FormattedEventInfo info = new FormattedEventInfo();
				try {	
					info.setEventText(event.getFormatter().format(event,locale));
					info.setDate(event.getTimestamp());
					info.setObjectId(event.getObjectId());
				}
				catch (Exception fe) {
					if (M11Debug.Development) M11Debug.log("Exception Formatting event: "+fe);
				}
				vec.add(info);
			}
		}

		return vec;
    }    		
	// cache the data in a Vector
	private Vector read_all_data()
		throws IOException
	{
		Vector theOutputVector = new Vector();
		// Closing first makes the read start again at the beginning of the file.
		close_log();
		try {
			// A null stored entry also ends the read, and any entries after it are not loaded.
			Object theData = read_next_element ();
			while ( theData != null) { 
				// add the data to the internal array otherwise it's end of file
				theOutputVector.addElement(theData);
				theData = read_next_element ();
			}
		} catch (EOFException theException) {
			// if we get the EOF exception, it may be on the read object method, and not the
			// read_next_element call.
		} catch (FileNotFoundException theException) {
			// there is no log file yet
		} catch (InvalidClassException theException) {
			// The stored entries no longer match the current classes, so drop them.
			theOutputVector.removeAllElements();
			// Drops everything read so far, so the cache starts empty. The file itself is replaced
			// at the next rewrite.
			theLogger.warn("Delete all existing log due to read error: " + theException);
		} catch (Exception theException) {
			// carry on with what has been read
			theLogger.warn("Exception: " + theException);
		}
		return theOutputVector;
	}
	
	private Object read_next_element()
		throws IOException
	{
		Object theEvent = null;
		// make sure it's open
		if (null == theInputStream){
			try {
				// The ObjectInputStream constructor reads the stream header, so an empty file
				// fails here with EOFException.
				theInputStream = new ObjectInputStream (new FileInputStream (theLogFileName));
			} catch (FileNotFoundException theException) {
				// this is an empty log
				throw theException;
			} catch (EOFException theException) {		// this is an empty log
				theLogger.warn ("Can't open stream, no data. " + theException);	// log a warning because this is a real error
				throw theException;
			} catch (IOException theException) { 	// this could be a function of no files so don't throw it
				// Other open failures leave theInputStream null, so null is returned and reading
				// stops with what was read.
				theLogger.warn ("IOException: " + theException);
			}
		}
		try {
			// A ClassNotFoundException returns null, which ends the read loop in read_all_data.
			if (null != theInputStream) theEvent = (Object) theInputStream.readObject();			
		} catch (ClassNotFoundException theException) {
			// this is something that is bad
			theLogger.warn(theException);
		}
		return theEvent;
	}	
	
	
	// for debugging purposes to read an event
	private void display_event ( Object anObject)
	{
		// Prints to the console only. A formatting failure is printed rather than thrown.
		if ( anObject == null) {
			System.out.println ("object is null");
			return;
		} 
		// Get the data model to get the users locale, needed for formatting
		IPCBESettings theDM = (IPCBESettings)DataModelRegistry.getDataModel(
			IPCBESettings.class);
				
		// date and time formats in the user's locale
		DateFormat	theDateFormat = DateFormat.getDateInstance (DateFormat.SHORT, theDM.getLocale());
		SimpleDateFormat	theTimeFormat = new SimpleDateFormat(kTimeFormatPattern, theDM.getLocale());
	
		// Print the event with the date, time and rich string to the console
		Event theCurrentEvent = (Event)anObject;
		String theRichLine = null;
		String theStringLine = null;					
		java.util.Date theEventDate = theCurrentEvent.getTimestamp();
		IFormatter  theFormatter = theCurrentEvent.getFormatter();
		try {
			String anEventTime = theTimeFormat.format(theEventDate);
			String anEventDateString = theDateFormat.format(theEventDate);
			theRichLine = theFormatter.format(theCurrentEvent, theDM.getLocale());
			// build up the date/time/rich string
			theStringLine = anEventDateString + " " + anEventTime + " " +  theRichLine;
			System.out.println ("Event: " + theStringLine);
		} catch (Exception theException) { System.out.println ("Exception e: " + theException); }
	}

	/**
	 * Deletes the file and writes a fresh stream header plus every cached entry, leaving
	 * theOutputStream open for later appends. Appends must reuse this stream, because a second
	 * ObjectOutputStream on the same file would write a second header that reading cannot get
	 * past.
	 */
	private void prepare_for_output() 
		throws IOException
	{
		// this method is called only when there is something different in the cache and the file
		// it will delete the file and recreate the file with the content of the cache
		// get the stack
		Vector theData = get_all_data();
		// remove everything
		delete_all_logged_data();
		// get the file output stream and then wrap it in a stream
		FileOutputStream theOStream = new FileOutputStream(theLogFileName);
		theOutputStream = new ObjectOutputStream(theOStream);
		// rereate the all the events
		Enumeration theElements = theData.elements();
		while (theElements.hasMoreElements()) {
			Object theEvent = theElements.nextElement();
			theOutputStream.writeObject(theEvent);
		}
		theOutputStream.flush();
		theOutputStream.reset();
	}

	/**
	 * The delete result is not checked.
	 */
	private void delete_all_logged_data()
	{
		// first close the streams to free up the "file" and make it destroyable
		close_log();
		File theFileToDelete = new File (theLogFileName);
		// clean up previous
		theFileToDelete.delete();
	}
	
	private void set_netware_flag()
	{
		// Matches "netware" anywhere in os.name, ignoring case; os.name is expected to be
		// non-null.
		String theOSName = System.getProperty("os.name");
		// try and catch all netwares
		if (theOSName.toLowerCase().indexOf("netware") != -1) 	// all netwares
			theIsNetware = true;
		else
			theIsNetware = false;
	}
}
