/*
 * Serializes reads and writes of event-log data onto one FileLogger. Each get or set call wraps
 * its request in a GetCommand or SetCommand, appends it to a shared queue and then drains that
 * queue while holding this object's lock. It returns the result object the command fills in, and
 * that command has been executed by the time the call returns. The trigger callbacks turn events
 * into LogEvent sets. run offers a thread loop that flushes and then waits. Executed commands are
 * dispatched by type and ObjectId to FileLogger calls, and range requests arrive as
 * comma-separated text.
 */
package com.meldevo.m11.components.EventLogger.Logger;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.EventLogger.ITriggerConsumer;
import com.meldevo.m11.components.EventLogger.Logger.Commands.ICommand;
import com.meldevo.m11.components.EventLogger.Logger.Commands.ILogger.GetCommand;
import com.meldevo.m11.components.EventLogger.Logger.Commands.ILogger.SetCommand;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassFailure;
import com.meldevo.m11.ds.events.flexEvents.powerSource.device.UPSOnlineHighEfficiency;
import com.meldevo.m11.ds.services.eventLoggingGroup.Count;
import com.meldevo.m11.ds.services.eventLoggingGroup.EnableTruncation;
import com.meldevo.m11.ds.services.eventLoggingGroup.EraseLogFile;
import com.meldevo.m11.ds.services.eventLoggingGroup.ExportLogFile;
import com.meldevo.m11.ds.services.eventLoggingGroup.GetRange;
import com.meldevo.m11.ds.services.eventLoggingGroup.LogEvent;
import com.meldevo.m11.ds.services.eventLoggingGroup.LogFileLocation;
import com.meldevo.m11.ds.services.eventLoggingGroup.LogFileMaximumSize;
import com.meldevo.m11.ds.services.eventLoggingGroup.LoggedEvents;
import com.meldevo.m11.ds.services.eventLoggingGroup.TruncationPeriod;

import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Acts both as a trigger consumer that logs events and as a Runnable whose loop can be stopped
 * with stop_logging.
 */
public class IndependentLogger implements ITriggerConsumer, Runnable {

	// Private attributes
	private Vector theQueue;
	/**
	 * The single FileLogger that every executed command reads from or writes to.
	 */
	private FileLogger theLogger;
	/**
	 * Keeps run looping; cleared by stop_logging or by an interrupt during the wait.
	 */
	private boolean theContinueLogger;

	/**
	 * Constructor - uses default log file
	 * @throws IOException
	 */
	public IndependentLogger() throws IOException {
		theContinueLogger = true;
		theQueue = new Vector();
		theLogger = new FileLogger();
	}

	/**
	 * Same as the default constructor but hands the given master file name to the FileLogger.
	 */
	public IndependentLogger(String aLogMasterFile) throws IOException {
		theContinueLogger = true;
		theQueue = new Vector();
		theLogger = new FileLogger(aLogMasterFile);
	}

	/**
	 * Takes a copy of the queue and empties it while holding the queue's lock, then executes the
	 * copy outside that lock so new commands can be added meanwhile; being synchronized on this,
	 * only one flush executes at a time, keeping commands in order.
	 */
	public synchronized void flush_queue() {
		Vector queue;
		synchronized (theQueue) {
			queue = (Vector) theQueue.clone();
			theQueue.removeAllElements();
		}

		for (java.util.Iterator it = queue.iterator(); it.hasNext();) {
			ICommand aCommand = (ICommand) it.next();
			execute_command(aCommand);
		}
	}

	/**
	 * wait releases this object's monitor, so get, set and stop_logging can enter while the loop
	 * sleeps; after each notification the loop flushes again and re-checks theContinueLogger.
	 */
	public synchronized void run() {
		while (theContinueLogger) {
			try {
				flush_queue();
				wait();
			} catch (InterruptedException e) {
				theContinueLogger = false;
			} catch (Exception exception) {
				// Any other failure is logged in development builds and the loop goes on rather
				// than ending the thread.
				if (M11Debug.Development)
					M11Debug.log("An Exception occurred: " + exception);
			}
		}
	}

	/**
	 * Clearing the flag before notifyAll makes the woken run loop exit after its next flush
	 * instead of waiting again.
	 */
	public synchronized void stop_logging() {
		theContinueLogger = false;
		notifyAll();
	}

	/**
	 * Every triggered event is logged as a LogEvent set; the returned SetResult is ignored and
	 * exceptions are only reported in development builds.
	 */
	public synchronized void triggerOccurred(Event aEvent, int triggerActionType) {
		try {           
			set(LogEvent.kOid, aEvent);
		} catch (CommunicationException exception) {
			if (M11Debug.Development)
				M11Debug.log("CommunicationException triggerOccurred:  bad event (ObjectId)");
		} catch (InvalidObjectIdException nosuchobjectid) {
			if (M11Debug.Development)
				M11Debug.log("InvalidObjectIdException triggerOccurred:  bad event (ObjectId)");
		} catch (InvalidValueException invalvalueexception) {
			if (M11Debug.Development)
				M11Debug.log("InvalidValueException triggerOccurred:  bad event (ObjectId)");
		}
	}

	/**
	 * Unlike triggerOccurred, cancellation logs nothing unless the event's ObjectId is one of the
	 * two listed, so the end of any other event leaves no log entry.
	 */
	public void triggerCanceled(Event aEvent) {
		try {
			// Only allow the end events for the On-Line High Efficiency and Bypass Fault Events
                        //  to be logged
			if (aEvent.getObjectId().equals(UPSOnlineHighEfficiency.kOid)
				|| aEvent.getObjectId().equals(BypassFailure.kOid)) {
				set(LogEvent.kOid, aEvent);
                        }
		} catch (CommunicationException exception) {
			if (M11Debug.Development)
				M11Debug.log("CommunicationException triggerCanceled:  bad event (ObjectId)");
		} catch (InvalidObjectIdException nosuchobjectid) {
			if (M11Debug.Development)
				M11Debug.log("InvalidObjectIdException triggerCanceled:  bad event (ObjectId)");
		} catch (InvalidValueException invalvalueexception) {
			if (M11Debug.Development)
				M11Debug.log("InvalidValueException triggerCanceled:  bad event (ObjectId)");
		}
	}

	/**
	 * Returns the GetResult the queued GetCommand fills; if another thread's flush picked up the
	 * command, the synchronized block waits until that flush has finished.
	 */
	public GetResult get(ObjectId aObjectId)
		throws InvalidObjectIdException, CommunicationException {
		GetResult aValue = new GetResult();
		// warning:  must set aValue in result later...
		GetCommand command = new GetCommand(aObjectId, aValue);
		theQueue.add(command);
		synchronized (this) {
			flush_queue();
		}
		return aValue;
	}

	/**
	 * aGetType 0 gives the real value, 1 reports the object as available, 2 and 3 give an error
	 * result, and any other type throws InvalidObjectIdException.
	 */
	public GetResult get(ObjectId aObjectId, int aGetType)
		throws InvalidObjectIdException, CommunicationException {
		GetResult aValue = new GetResult();
		switch (aGetType) {
			case 0 :
				aValue = get(aObjectId);
				break;

			case 1 :
				aValue.setValue(new Availability(true));
				break;

			case 2 :
				aValue = new GetResult();
				aValue.setError();
				break;

			case 3 :
				aValue = new GetResult();
				aValue.setError();
				break;

			default :
				if (M11Debug.Development)
					M11Debug.log("Get:  bad ID or type");
				throw new InvalidObjectIdException();
		}
		return aValue;
	}

	/**
	 * Like get(ObjectId) but carries a request object, which GetRange reads as its comma-separated
	 * parameters.
	 */
	public GetResult get(ObjectId aObjectId, Object aObject)
		throws InvalidObjectIdException, CommunicationException {
		GetResult aValue = new GetResult();
		// warning:  must set aValue in result later...
		GetCommand command = new GetCommand(aObjectId, aValue, aObject);
		theQueue.add(command);
		synchronized (this) {
			flush_queue();
		}
		return aValue;
	}

	/**
	 * The SetResult is filled during the flush; it reports false for an unknown ObjectId or for
	 * any exception raised while applying the value.
	 */
	public SetResult set(ObjectId aObjectId, Object aValue)
		throws
			InvalidValueException,
			InvalidObjectIdException,
			CommunicationException {
		SetResult result = new SetResult();
		// warning:  must set aValue in result later...
		SetCommand command = new SetCommand(aObjectId, aValue, result);
		theQueue.add(command);
		synchronized (this) {
			flush_queue();
		}
		return result;
	}

	/**
	 * A command that is neither a GetCommand nor a SetCommand is not executed but marked as
	 * failed.
	 */
	private void execute_command(ICommand aCommand) {
		if (aCommand instanceof GetCommand) {
			GetCommand tempcmd = (GetCommand) aCommand;
			// Pass the request object and GetResult on
			// for handling when dealing with each of the different
			// ObjectId's in the perform_get_command.
			perform_get_command(tempcmd.getObjectId(), tempcmd.getResult(), tempcmd.getObject());
		} else if (aCommand instanceof SetCommand) {
			SetCommand tempcmd = (SetCommand) aCommand;
			perform_set_command(tempcmd.getObjectId(), tempcmd.getValue(), tempcmd.getResult());
		} else {
			aCommand.setErrorResult(true);
		}
	}

	/**
	 * Maps each readable ObjectId to its FileLogger getter; an unknown ObjectId or any exception
	 * from the logger leaves the result in the error state.
	 */
	private void perform_get_command(ObjectId aObjectId, GetResult aGetResult, Object aObject) {
		try {
                    
			if (aObjectId.equals(LogFileMaximumSize.kOid)) {
				aGetResult.setValue(theLogger.getLogMaximumSize());
			} else if (aObjectId.equals(LogFileLocation.kOid)) {
				aGetResult.setValue(theLogger.getLocation());
			} else if (aObjectId.equals(TruncationPeriod.kOid)) {
				aGetResult.setValue(theLogger.getTruncationPeriod());
			} else if (aObjectId.equals(EnableTruncation.kOid)) {
				aGetResult.setValue(theLogger.getEnableTruncationPeriodFlag());
			} else if (aObjectId.equals(LoggedEvents.kOid)) {
				aGetResult.setValue(theLogger.getLoggedData());
			} else if (aObjectId.equals(Count.kOid)) {
				aGetResult.setValue(theLogger.getCount());
			} else if (aObjectId.equals(GetRange.kOid)) {
				handleGetRange(aObject, aGetResult);
			} else {
				aGetResult.setError();
			}
                        
		} catch (Exception e) {
                    
			if (M11Debug.Development)
				M11Debug.log("perform_get_command:  bad get (ObjectId)");
			if (M11Debug.Development)
				M11Debug.log("perform_get_command:  bad get (exception)");
			aGetResult.setError();
		}
	}

	/**
	 * Values are cast to the type each setter takes, so a wrong type, for example a String sent
	 * for LogFileMaximumSize, throws ClassCastException, and the catch below turns it into an
	 * unsuccessful result.
	 */
	private void perform_set_command(ObjectId aObjectId, Object aValue, SetResult aSetResult) {
		try {
			if (aObjectId.equals(LogEvent.kOid)) {          
				theLogger.log(aValue);
				aSetResult.setSuccessful(true);
			} else if (aObjectId.equals(LogFileMaximumSize.kOid)) {
				theLogger.setLogMaximumSize((Integer) aValue);
				aSetResult.setSuccessful(true);
			} else if (aObjectId.equals(LogFileLocation.kOid)) {
				theLogger.setLogLocation((String) aValue);
				aSetResult.setSuccessful(true);
			} else if (aObjectId.equals(TruncationPeriod.kOid)) {
				theLogger.setTruncationPeriod((Integer) aValue);
				aSetResult.setSuccessful(true);
			} else if (aObjectId.equals(EnableTruncation.kOid)) {
				theLogger.setEnableTruncationPeriodFlag((Boolean) aValue);
				aSetResult.setSuccessful(true);
			} else if (aObjectId.equals(EraseLogFile.kOid)) {
				// EraseLogFile ignores aValue entirely; only the ObjectId triggers the erase.
				theLogger.eraseLog();
				aSetResult.setSuccessful(true);
			} else if (aObjectId.equals(ExportLogFile.kOid)) {
				theLogger.exportLog((String) aValue);
				aSetResult.setSuccessful(true);
			} else {
				aSetResult.setSuccessful(false);
			}
		} catch (Exception exception) {
			if (M11Debug.Development)
				M11Debug.log("perform_set_command:  bad set (ObjectId,aValue)");
			aSetResult.setSuccessful(false);
		}
	}

	/**
	 * Parses aObject as "start,end[,direction[,language]]"; for "10,20" it asks for entries 10 to
	 * 20 in "ASC" order with the settings locale, and for "10,20,DESC,fr" the third token becomes
	 * the direction and the locale becomes fr. A null request or any other token count is an
	 * error.
	 */
	private void handleGetRange(Object aObject, GetResult aGetResult) {
            
            Integer theStartPos, theEndPos;
            // Default order used when the request carries only two tokens.
            String theDirection = "ASC";
		
            String theLanguage;

            // if first position is present
            if (aObject != null) {
                theStartPos = null;
                theEndPos = null;

                // Added to get the correct locale so it can sort by the current 
                // language
                IPCBESettings thePCBESettings = (IPCBESettings)DataModelRegistry.getDataModel(IPCBESettings.class);
                // The locale from the data-model settings is used unless a fourth token names a
                // language.
                Locale theLocale = thePCBESettings.getLocale();

                // StringTokenizer skips empty fields, so "10,,20" still counts as two tokens.
                StringTokenizer pstToken =  new StringTokenizer(aObject.toString(), ",");
                // if previous number of elements was sent
                if (pstToken.countTokens() == 2) {
                    try {
                    	theStartPos = Integer.valueOf(pstToken.nextToken().trim());				
                        theEndPos = Integer.valueOf(pstToken.nextToken().trim());
                        aGetResult.setValue(theLogger.getRangeLoggedData(theStartPos, theEndPos, theDirection, theLocale));	
                    } catch (NumberFormatException e){
						// Only number parsing errors are caught here; any other exception from the
						// logger reaches perform_get_command's catch, which also sets the error.
						if(M11Debug.Critical)
							M11Debug.log("EventLog GetRange invalid values: " + aObject.toString());
						aGetResult.setError();
		            }	
		// if sort order was also sent			
                } else if (pstToken.countTokens() == 3) {
                    try {
                    	theStartPos = Integer.valueOf(pstToken.nextToken().trim());				
                        theEndPos = Integer.valueOf(pstToken.nextToken().trim());
			// The direction text is passed through unchecked; only the two positions are validated
			// by parsing.
			theDirection = pstToken.nextToken().trim();
                        aGetResult.setValue(theLogger.getRangeLoggedData(theStartPos, theEndPos, theDirection, theLocale));	
                    } catch (NumberFormatException e){
			if(M11Debug.Critical)
                            M11Debug.log("EventLog GetRange invalid values: " + aObject.toString());
                        aGetResult.setError();
                    }
		// if language was also sent			
                } else if (pstToken.countTokens() == 4) {
                    try {
                    	theStartPos = Integer.valueOf(pstToken.nextToken().trim());				
                        theEndPos = Integer.valueOf(pstToken.nextToken().trim());
			theDirection = pstToken.nextToken().trim();
			theLanguage = pstToken.nextToken().trim(); 
                        // Builds a Locale from the language token alone, with no country part.
                        theLocale = new Locale(theLanguage);
                        
                        aGetResult.setValue(theLogger.getRangeLoggedData(theStartPos, theEndPos, theDirection, theLocale));	
                        
                    } catch (NumberFormatException e){
			if(M11Debug.Critical)
                            M11Debug.log("EventLog GetRange invalid values: " + aObject.toString());
                        aGetResult.setError();
                    }		
		} else {
		    // A request with one token or more than four ends here as an error.
		    aGetResult.setError();
                }
            }
            else {
                aGetResult.setError();
            } 
       }
}
