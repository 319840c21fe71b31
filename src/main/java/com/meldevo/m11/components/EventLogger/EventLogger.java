package com.meldevo.m11.components.EventLogger;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.component.IComponent;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.m11component.M11ComponentSynchronizer;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.components.EventLogger.Logger.IndependentLogger;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;
import com.meldevo.m11.ds.events.consolidatorEvents.AutoUpdate.NotifyOnlyUpdateAvailable;
import com.meldevo.m11.ds.events.consolidatorEvents.AutoUpdate.UpdateAvailable;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryLifeExceeded;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryLifeExceededAck;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryLifeNearEnd;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryLifeNearEndAck;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryLifeOk;
import com.meldevo.m11.ds.events.flexEvents.powerSource.config.ConfigFileChanged;
import com.meldevo.m11.ds.events.flexEvents.powerSource.config.ConfigFileInvalid;
import com.meldevo.m11.ds.events.flexEvents.powerSource.outlets.OutletShutdownCommanded;
import com.meldevo.m11.ds.events.flexEvents.powerSource.outlets.OutletTurnOffDelayAdjusted;
import com.meldevo.m11.ds.events.flexEvents.powerSource.outlets.PCBEOutletTurningOff;
import com.meldevo.m11.ds.events.internalEvents.application.AddressLockedOut;
import com.meldevo.m11.ds.events.internalEvents.application.AddressUnlocked;
import com.meldevo.m11.ds.events.internalEvents.application.AudibleAlarmDisabled;
import com.meldevo.m11.ds.events.internalEvents.application.AudibleAlarmEnabled;
import com.meldevo.m11.ds.events.internalEvents.application.LogInvalidLogin;
import com.meldevo.m11.ds.events.internalEvents.application.LogUserLoggedIn;
import com.meldevo.m11.ds.events.internalEvents.application.LogUserLoggedOff;
import com.meldevo.m11.ds.events.internalEvents.application.TextEvent;
import com.meldevo.m11.ds.events.smartEvents.ExtendedOvervoltage;
import com.meldevo.m11.ds.events.smartEvents.ExtendedUndervoltage;
import com.meldevo.m11.ds.events.smartEvents.FrequentOvervoltage;
import com.meldevo.m11.ds.events.smartEvents.FrequentUndervoltage;
import com.meldevo.m11.ds.services.eventLoggingGroup.BulkRegisterEventToLog;
import com.meldevo.m11.ds.services.eventLoggingGroup.BulkUnregisterEventToLog;
import com.meldevo.m11.ds.services.eventLoggingGroup.Count;
import com.meldevo.m11.ds.services.eventLoggingGroup.EnableLogging;
import com.meldevo.m11.ds.services.eventLoggingGroup.EnableTruncation;
import com.meldevo.m11.ds.services.eventLoggingGroup.EraseLogFile;
import com.meldevo.m11.ds.services.eventLoggingGroup.ExportLogFile;
import com.meldevo.m11.ds.services.eventLoggingGroup.GetRange;
import com.meldevo.m11.ds.services.eventLoggingGroup.Group;
import com.meldevo.m11.ds.services.eventLoggingGroup.ListOfEventsToLog;
import com.meldevo.m11.ds.services.eventLoggingGroup.LogFileLocation;
import com.meldevo.m11.ds.services.eventLoggingGroup.LogFileMaximumSize;
import com.meldevo.m11.ds.services.eventLoggingGroup.LoggedEvents;
import com.meldevo.m11.ds.services.eventLoggingGroup.RegisterEventToLog;
import com.meldevo.m11.ds.services.eventLoggingGroup.TruncationPeriod;
import com.meldevo.m11.ds.services.eventLoggingGroup.UnRegisterEventToLog;
import com.meldevo.util.configservice.ConfigurationService;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class Name: EventLogger.java
 * 
 * Description:	EventLogger manages the event triggers and relays logging requests and settings
 *  to the independent logger. Settings and triggers are kept in permanent storage and read once at start up.
 */
public class EventLogger implements IM11Component, IDataSource, IComponent {

	private static final Logger theLogger = LogManager.getLogger(EventLogger.class);
	/**
	 * Value given to every binding built by the bulk register and unregister requests.
	 */
	public static final Integer kZero = 0;
	private static final String kComponentName = "Event Logger";
	private static final String kTriggersIdentifier = "Triggers";
	private static final String kMaximumLogSize = "SizeOfEventLog";
	private static final String kLocationOfLog = "LocationOfEventLog";
	private static final String kTruncationPeriod = "TruncationPeriod";
	private static final String kEnableTruncationPeriod = "EnableTruncationPeriod";
	private static final String kEnableLogging = "EnableLogging";
	private static final String kComponentVersion = "1.0.0"; 

	/**
	 * Milliseconds stop() waits for the logger thread to end.
	 */
	private static final int kMaxThreadTimeout = 5000;

	// Active objects and states
	private Trigger theTriggers = null;
	private M11ComponentSynchronizer theState = null;
	/**
	 * The triggers are built on this same instance in init(); stop() sets it to null.
	 */
	IndependentLogger theIndependentLogger = null;
	Thread theLoggerThread;

	// Relay delegate
	private IDataSource theDataSource = null;

	// Dormant data
	private IPermanentStorage thePermanentStorage;

	// quit flag to prevent cleanup from happening more than once
	private boolean theQuitFlag;

	public EventLogger(){
		super();
		if(M11Debug.Invocations)  M11Debug.enter(this);

		// Starts in state 1. get and set serve requests only in state 2, which start() and
		// resume() set, so requests made before start() fail.
		theState = new M11ComponentSynchronizer(1);

		if(M11Debug.Invocations)  M11Debug.exit(this);
	}

	/**
	 * In:  anObjectID
	 * Returns:  Object
	 * Errors:  InvalidObjectIDException
	 */
	public Object getInstanceOf(ObjectId anObjectId) throws InvalidObjectIdException{
		if(M11Debug.Invocations)  M11Debug.enter(this);

		Object theReturnValue = null;

		// Only the M11Component OID is served; any other id throws rather than returning null.
		if( anObjectId.equals( M11Component.kOid) ){
			theReturnValue = this;
		}
		else {
			if( M11Debug.Development )  M11Debug.log("Invalid Instance");
			throw new InvalidObjectIdException();
		}

		if(M11Debug.Invocations)  M11Debug.exit(this);

		return theReturnValue;
	}

	/**
	 * In:  IPermanentStorage
	 * Returns:  void
	 * Errors:  ComponentFailureException
	 */
	public void init(IPermanentStorage permStorage) throws ComponentFailureException {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		// Create and kick off the logger thread
		try {
			// If the independent logger cannot be created, init ends here with a
			// ComponentFailureException, and neither triggers nor settings are set up.
			theIndependentLogger = new IndependentLogger();
			theLoggerThread = new Thread( theIndependentLogger );
			theLoggerThread.setName("EventLogger Thread");

			theLoggerThread.start();
		}
		catch(IOException ioe) {
			if( M11Debug.Development )  M11Debug.log("init:  Independent logger failure");
			throw new ComponentFailureException("Independent Logger failure");
		}

		// Create the triggers object on top of the independent logger.
		theTriggers = new Trigger(theIndependentLogger);

		// Kept for the set calls, which persist every change through it.
		thePermanentStorage = permStorage;

		// Retrieve a list of variables bindings (TRIGGERS) from the permanent storage object
		Object theVb = null;

		try {
			// Any failure here is swallowed by the catch below: a null result, a wrong element
			// type or a read error. Bindings added before the failure stay, and init carries on.
			Vector theVbs = (Vector)thePermanentStorage.readData(getComponentID(), kTriggersIdentifier);

			for(Enumeration e = theVbs.elements(); e.hasMoreElements();) {
				theVb = e.nextElement();
				theTriggers.addTrigger( (VariableBinding) theVb);
			}
		}
		catch (Exception ioe) {
			if( M11Debug.Development )  M11Debug.log("Init:  could not read from permanent storage");
		}

		// Add the built-in event triggers.
		theTriggers.addTrigger( new VariableBinding(PCBEOutletTurningOff.kOid, 0) );
		// The built-in triggers, starting with the line above, are added on every init after the
		// stored ones. They exist even when storage yields nothing, and all use the value 0.
		theTriggers.addTrigger( new VariableBinding(OutletShutdownCommanded.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(OutletTurnOffDelayAdjusted.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(BatteryLifeOk.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(BatteryLifeNearEnd.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(BatteryLifeExceeded.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(BatteryLifeNearEndAck.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(BatteryLifeExceededAck.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(UpdateAvailable.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(NotifyOnlyUpdateAvailable.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(TextEvent.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(ExtendedOvervoltage.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(ExtendedUndervoltage.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(FrequentOvervoltage.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(FrequentUndervoltage.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(ConfigFileInvalid.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(ConfigFileChanged.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(AddressUnlocked.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(AddressLockedOut.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(LogUserLoggedIn.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(LogUserLoggedOff.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(LogInvalidLogin.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(AudibleAlarmEnabled.kOid, 0) );
		theTriggers.addTrigger( new VariableBinding(AudibleAlarmDisabled.kOid, 0) );

		// Read the maximum log file size from permanent data and send it to the independent logger
		try {
			// Each setting is read in its own try, so one missing or mistyped value does not stop
			// the rest. A value that is not an Integer throws here and no size is sent.
			Integer theIntSize = (Integer)thePermanentStorage.readData(getComponentID(), kMaximumLogSize);

			theIndependentLogger.set(LogFileMaximumSize.kOid, theIntSize);
		}
		catch(Exception ioe) {
			if( M11Debug.Development ) M11Debug.log("Init:  could not read from permanent storage");
		}

		// Read the log file location from  permanent data and send it to the independent logger
		try {
			String theLogFileLocation = (String) thePermanentStorage.readData(getComponentID(), kLocationOfLog);

			theIndependentLogger.set(LogFileLocation.kOid, theLogFileLocation);
		}
		catch(Exception ioe) {
			if( M11Debug.Development ) M11Debug.log("Init:  could not read from permanent storage");
		}

		// Read the truncation period from permanent data and send it to the independent logger
		try {
			// Passed on without a cast, so whatever type is stored reaches the independent logger
			// as is.
			Object thePeriod = thePermanentStorage.readData(getComponentID(), kTruncationPeriod);

			theIndependentLogger.set(TruncationPeriod.kOid, thePeriod );
		}
		catch(Exception ioe) {
			if( M11Debug.Development ) M11Debug.log("Init:  could not read from permanent storage");
		}

		// Read the truncation flag from permanent data and send it to the independent logger
		try {
			Object theFlag = thePermanentStorage.readData(getComponentID(), kEnableTruncationPeriod);

			theIndependentLogger.set(EnableTruncation.kOid, theFlag);
		}
		catch(Exception ioe) {
			if( M11Debug.Development ) M11Debug.log("Init:  could not read from permanent storage");
		}

		// Read the enable logging boolean from permanent data and send it to the trigger
		try {
			Object theFlag = thePermanentStorage.readData(getComponentID(), kEnableLogging);

    		// The logging flag lives in the triggers, not the independent logger. A stored value
    		// that is not a Boolean throws and is ignored.
    		theTriggers.setLoggingEnabled( (Boolean)theFlag );
		}
		catch(Exception ioe) {
			if( M11Debug.Development ) M11Debug.log("Init:  could not read from permanent storage");
		}
		
		// Clear the application error handler's pause flag.
		ConfigurationService.getInstance().getApplicationErrorHandler().setPaused(false);

		if(M11Debug.Invocations)  M11Debug.exit(this);
	}

	/**
	 * In:  none
	 * Returns:  void
	 * Errors:  ComponentFailureException
	 */
	public void start() throws ComponentFailureException {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		// Only state 2 lets get and set serve requests.
		theState.setState(2);
		
		if(M11Debug.Invocations)  M11Debug.exit(this);
	}

	/**
	 * In:  ITemporaryStorage
	 * Returns:  void
	 * Errors:  ComponentFailureException
	 */
	public void start(ITemporaryStorage tempStorage) throws ComponentFailureException {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		Vector theVector = tempStorage.getVector();

		// Element order must match stop(ITemporaryStorage): triggers at 0, state at 1. The
		// independent logger and its thread are not among the restored objects.
		theTriggers = (Trigger)theVector.elementAt(0);
		theState = (M11ComponentSynchronizer)theVector.elementAt(1);
		
		// call again start method
		start();
		
		if(M11Debug.Invocations)  M11Debug.exit(this);
	}

	/**
	 * In:  none
	 * Returns:  void
	 * Errors:  none
	 */
	public void stop() {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		// check to see if this method has ran before
		if(!theQuitFlag) {
			// Guards against a second teardown, as when stop(ITemporaryStorage) runs after stop().
			theQuitFlag = true;

			// Set first, so get and set reject requests while the rest of the teardown runs.
			theState.setState(1);
			theDataSource = null;
			
			//********** cleanup of theTriggers **********
			if( theTriggers != null ) {
				// pause briefly before stopping the triggers
				try {
					// Half-second pause before the triggers are stopped; an interrupt during it is
					// ignored and teardown continues.
					Thread.sleep(500);
				} catch( Exception e ) {}
				
				// stop this layer and set to null
				theLogger.warn("stop");
				// Triggers go first because they were built on the independent logger, which is
				// flushed and stopped only afterwards.
				theTriggers.stop();
				theTriggers = null;
			}
			
			if( theIndependentLogger != null ) {
				// flush out the queue, and stop logging
				theIndependentLogger.flush_queue();
				theIndependentLogger.stop_logging();
				
				// interrupt the thread and wait for it to finish
				theLoggerThread.interrupt();
				
				try {
					// Waits at most kMaxThreadTimeout (5000 ms). If the thread is still alive
					// then, the references below are dropped anyway.
					theLoggerThread.join(kMaxThreadTimeout);
				} catch( Exception e ) {
					if( M11Debug.Critical ) {
						M11Debug.log("Exception joining logger thread. " + e);
					}
				}
				
				// set objects to null
				theIndependentLogger = null;
				theLoggerThread = null;
			}
		}
		
		if(M11Debug.Invocations)  M11Debug.exit(this);
	}

	/**
	 * In:  ITemporaryStorage
	 * Returns:  void
	 * Errors:  none
	 */
	public void stop(ITemporaryStorage tempStorage) {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		// Saved before stop() runs, because stop() nulls theTriggers. The order here is what
		// start(ITemporaryStorage) reads back.
		Vector theVector = new Vector();

		theVector.addElement(theTriggers);
		theVector.addElement(theState);
		tempStorage.saveVector(theVector);

		stop();

		if(M11Debug.Invocations)  M11Debug.exit(this);
	}

	/**
	 * In:  none
	 * Returns:  void
	 * Errors:  none
	 */
	public void suspend() {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		theState.setState(3);

		if(M11Debug.Invocations)  M11Debug.exit(this);
	}

	/**
	 * In:  none
	 * Returns:  void
	 * Errors:  none
	 */
	public void resume() {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		theState.setState(2);

		if(M11Debug.Invocations)  M11Debug.exit(this);
	}

	/**
	 * In:  anInterfaceID
	 * Returns:  Object, null
	 * Errors:  InvalidObjectIDException 
	 */
	public Object getInterface(ObjectId anInterfaceID) throws InvalidObjectIdException {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		Object theInterface = null;

		if( anInterfaceID.equals( DataSource.kOid )) {
			theInterface = this;
		}
		else if( anInterfaceID.equals(EventConsumer.kOid) ) {
			// Null before init() and after stop(), when theTriggers is cleared.
			theInterface = theTriggers;
		}
		else {

			if( M11Debug.Development ) M11Debug.log("getInterface: bad interfac ID (anInterfaceID)");
			throw new InvalidObjectIdException("Interface Not Supported");

		}

		if(M11Debug.Invocations)  M11Debug.exit(this);

		return theInterface;
	}

	/**
	 * In:  none
	 * Returns:  String
	 * Errors:  none
	 */
	public String getComponentName() {
		if(M11Debug.Invocations)  M11Debug.enter(this);
		if(M11Debug.Invocations)  M11Debug.exit(this);

		return kComponentName;
	}

	/**
	 * In:  none
	 * Returns:  ComponentID
	 * Errors:  none
	 */
	public ComponentID getComponentID() {
		if(M11Debug.Invocations)  M11Debug.enter(this);
		if(M11Debug.Invocations)  M11Debug.exit(this);
	
		// Key for every permanent storage read and write in this class. Changing this string means
		// the stored triggers and settings are no longer found.
		return new ComponentID("EventLogger");
	}

	/**
	 * In:  none
	 * Returns:  String
	 * Errors:  none
	 */
	public String getComponentVersion() {
		if(M11Debug.Invocations)  M11Debug.enter(this);
		if(M11Debug.Invocations)  M11Debug.exit(this);
	
		return kComponentVersion;
	}

	/**
	 * In:  IDataSource
	 * Returns:  void
	 * Errors:  none
	 */
	// Stores the relay data source.
	public void setDataSource(IDataSource theInitialize) {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		theDataSource = theInitialize;

		if(M11Debug.Invocations)  M11Debug.exit(this);
	}

	/**
	 * In:  anObjectID
	 * Returns:  GetResult
	 * Errors:  InvalidObjectIDException, CommunicationException
	 */
	///// Data Source data retrieval calls
	// Below is the call by which data can be retrieved from 
	// the Independent logger object
	
	public GetResult get(ObjectId anObjectID) throws  InvalidObjectIdException, CommunicationException {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		// The resultant value to be returned to the requester.
		GetResult theResultant = new GetResult();

		// Outside state 2 an error result is returned, not an exception.
		if( theState.getState() == 2) { 

			// The trigger list and the logging flag are answered here; the other log settings come
			// from the independent logger.
			if( anObjectID.equals( ListOfEventsToLog.kOid) ) {		
				// The list of events that are to be logged, i.e. the variable bindings of things to trigger on
				theResultant.setValue(theTriggers.getTriggers());
			}

			//  Event Log
			else if( anObjectID.equals( LoggedEvents.kOid) ) {		
				theResultant = theIndependentLogger.get(anObjectID);
			}

			//  Get the maximum log file size from the independent logger
			else if( anObjectID.equals( LogFileMaximumSize.kOid ) ) {		
				theResultant = theIndependentLogger.get(anObjectID);
			}

			//  Get the location of the log file from the independent logger
			else if( anObjectID.equals( LogFileLocation.kOid ) ) {	
				theResultant = theIndependentLogger.get(anObjectID);
			}
			
			//  Get the truncation period from the independent logger
			else if( anObjectID.equals( TruncationPeriod.kOid ) ) {		
				theResultant = theIndependentLogger.get(anObjectID);
			}
			//  Get the truncation flag from the independent logger
			else if( anObjectID.equals( EnableTruncation.kOid ) ) {		
				theResultant = theIndependentLogger.get(anObjectID);
			}

			else if( anObjectID.equals( EnableLogging.kOid) ) {
				theResultant.setValue(theTriggers.getLoggingEnabled() );
			}

			//  Get the count from the independent logger
			else if( anObjectID.equals( Count.kOid ) ) {		
				theResultant = theIndependentLogger.get(anObjectID);
			}

			// The OID to get does not exist
			else{
				// An unknown OID gives an error result, not InvalidObjectIdException.
				theResultant.setError();
			}
		}

		else {
			theResultant.setError();
		}

		if(M11Debug.Invocations)  M11Debug.exit(this);

		return theResultant;
	}
	///// Data Source data retrieval calls
	// Below is the call by which a range can be retrieved from the Independent logger object
	public GetResult get(ObjectId anObjectId, Object param) throws  InvalidObjectIdException, CommunicationException {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		// The resultant value to be returned to the requester.
		GetResult theResultant = new GetResult();

		if( theState.getState() == 2) { 

			// Only GetRange takes a parameter, which is passed unchanged to the independent
			// logger.
			if( anObjectId.equals( GetRange.kOid) ) {
				theResultant = theIndependentLogger.get(anObjectId, param);
			}

			// The Oid to get does not exist
			else{
				theResultant.setError();
			}
		}

		else {
			theResultant.setError();
		}

		if(M11Debug.Invocations)  M11Debug.exit(this);

		return theResultant;
	}

	public GetResult get(ObjectId anObjectId, int getType) throws InvalidObjectIdException, CommunicationException {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		GetResult theResultant = new GetResult();
    if( theState.getState() == 2) { 

		// Type 0 is a plain get, 1 reports available, 2 and 3 are errors, and anything else
		// throws. Outside state 2 no type is checked, so even a bad type only gets an error
		// result.
		switch (getType){

			case 0:{
				theResultant = get(anObjectId);
				break;
			}

			case 1:{
				theResultant.setValue(new Availability(true));
				break;
			}

			case 2:
			case 3:{
				theResultant = new GetResult();
				theResultant.setError();	

				break;
			}

			default:{
				if( M11Debug.Development ) M11Debug.log("Get:  bad ID or type");
				throw new InvalidObjectIdException();
			}

			} // end of switch  
		} // end of if

		else {
			if( M11Debug.Development ) M11Debug.log("Get:  event logger not initialized");
			theResultant.setError();
		}

		if(M11Debug.Invocations)  M11Debug.exit(this);

		return theResultant;
	}


	///// Data Source data setting calls
	public SetResult set(ObjectId anObjectId, Object aValue) throws InvalidValueException, InvalidObjectIdException, CommunicationException {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		// Every change needs state 2; otherwise the result is marked unsuccessful at the end.
		SetResult theReturnValue = new SetResult();
		VariableBinding theBinding = null;
		Vector theBindings = null;	
		Vector theOldBindings = null;	

		// Validate the state of the DS
		if( theState.getState() == 2) {

			// The binding goes into memory first, then the whole list is persisted. If the write
			// fails, the binding is removed again so memory matches storage.
			if( anObjectId.equals( RegisterEventToLog.kOid)) {
				theBinding = (VariableBinding) aValue;

				// Add the trigger to the list in the Trigger layer
				theTriggers.addTrigger(theBinding);

				// Get the triggers collection and write this to permanent storage
				try {			
					thePermanentStorage.writeData( getComponentID(), kTriggersIdentifier, theTriggers.getTriggers() );
					theReturnValue.setSuccessful(true);
				}
				catch(Exception ioe) {
					// Remove the trigger
					theTriggers.removeTrigger(theBinding);

					if( M11Debug.Development ) M11Debug.log("Set:  could not write to permanent storage (theTriggers.getTriggers())");
					theReturnValue.setSuccessful(false);
				}
			}


			else if( anObjectId.equals( BulkRegisterEventToLog.kOid)) {

				// keep a copy of the current triggers around in case of error.
				theOldBindings = (Vector) theTriggers.getTriggers().clone();

				// Passed in value is a list of Strings of OIDs, turn into bindings
				theBindings = (Vector) aValue;


				VariableBinding theTrigger;
				ObjectId theObjectId;

				// Each OID string becomes a binding with value kZero. The clone taken above is a
				// shallow copy of the list and is restored whole if the write fails.
				for ( Iterator i = theBindings.iterator(); i.hasNext(); ) {	
					theObjectId = new ObjectId((String)i.next());

					theTrigger = new VariableBinding(theObjectId,kZero);
					// Add the trigger to the list in the Trigger layer
					theTriggers.addTrigger(theTrigger);
				}	


				// Get the triggers collection and write this to permanent storage 
				try {			
					thePermanentStorage.writeData( getComponentID(), kTriggersIdentifier, theTriggers.getTriggers() );
					theReturnValue.setSuccessful(true);
				}
				catch(Exception ioe) {
					// replace those changes with those held in memory 
					theTriggers.setTriggers(theOldBindings);

					if( M11Debug.Development ) M11Debug.log("Set:  could not write to permanent storage (theTriggers.getTriggers())");
					theReturnValue.setSuccessful(false);
				}
			}

			else if( anObjectId.equals( BulkUnregisterEventToLog.kOid)) {

				// keep a copy of the current triggers around in case of error.
				theOldBindings = (Vector) theTriggers.getTriggers().clone();

				// Passed in value is a list of Strings of OIDs, turn into bindings
				theBindings = (Vector) aValue;


				VariableBinding theTrigger;
				ObjectId theObjectId;

				// Removal matches by a new binding with value kZero. On a failed write the whole
				// earlier list is restored.
				for ( Iterator b = theBindings.iterator(); b.hasNext(); ) {	
					theObjectId = new ObjectId((String)b.next());

					theTrigger = new VariableBinding(theObjectId,kZero);

					// Remove the trigger from the list in the Trigger layer
					theTriggers.removeTrigger(theTrigger);
				}	


				// Get the triggers collection and write this to permanent storage 
				try {			
					thePermanentStorage.writeData( getComponentID(), kTriggersIdentifier, theTriggers.getTriggers() );
					theReturnValue.setSuccessful(true);
				}
				catch(Exception ioe) {
					// replace those changes with those held in memory 
					theTriggers.setTriggers(theOldBindings);

					if( M11Debug.Development ) M11Debug.log("Set:  could not write to permanent storage (theTriggers.getTriggers())");
					theReturnValue.setSuccessful(false);
				}
			}

			else if( anObjectId.equals( UnRegisterEventToLog.kOid)) {
				// Cast the passed in object as a variable binding.
				theBinding = (VariableBinding) aValue;

				// Remove the trigger from the list in the Trigger layer
				theTriggers.removeTrigger(theBinding);

				// Get the triggers collection and write this to permanent storage 
				try {			
					// On a failed write the removed binding is added back, so memory matches
					// storage.
					thePermanentStorage.writeData( getComponentID(), kTriggersIdentifier, theTriggers.getTriggers() );
					theReturnValue.setSuccessful(true);
				}
				catch(Exception ioe) {
					// Restore the trigger
					theTriggers.addTrigger(theBinding);

					if( M11Debug.Development ) M11Debug.log("Set:  could not write to permanent storage (theTriggers.getTriggers())");
					theReturnValue.setSuccessful(false);
				}

			}

			//  Erase the event log
			else if( anObjectId.equals( EraseLogFile.kOid)) {
				// Erase and export go straight to the independent logger, and nothing is
				// persisted.
				theReturnValue = theIndependentLogger.set(anObjectId, aValue);
			}
		
			//  Export the event log
			else if( anObjectId.equals( ExportLogFile.kOid)) {
					theReturnValue = theIndependentLogger.set(anObjectId, aValue);
					
			}

			//  Set the location of the log file 
			else if( anObjectId.equals( LogFileLocation.kOid ) ) {	

				// Storage is written before the independent logger is told. A failed write leaves
				// the logger unchanged and the result unsuccessful.
				try {
					// First attempt to write the new value out to permanent storage
					thePermanentStorage.writeData( getComponentID(), kLocationOfLog, aValue);

					// Pass the value onto the IndependentLogger
					theReturnValue = theIndependentLogger.set(anObjectId, aValue);
				}
				catch(Exception ioe) {
					if( M11Debug.Development ) M11Debug.log("Set:  could not write to permanent storage (LogLocation)");
					theReturnValue.setSuccessful(false);
				}
			}
			
			//  Set the maximum event log file size
			else if( anObjectId.equals( LogFileMaximumSize.kOid ) ) {		

				// Same order as for the location: storage first, then the logger only if the write
				// succeeded.
				try {
					// First attempt to write the new value out to permanent storage
					thePermanentStorage.writeData( getComponentID(), kMaximumLogSize, aValue);
					// Pass the value onto the IndependentLogger
					theReturnValue = theIndependentLogger.set(anObjectId, aValue);
				}
				catch(Exception ioe) {
					if( M11Debug.Development ) M11Debug.log("Set:  could not write to permanent storage (MaxLogSize)");
					theReturnValue.setSuccessful(false);
				}
			}
			
			//  Set the truncation period
			else if( anObjectId.equals( TruncationPeriod.kOid ) ) {

				try {
					// First attempt to write the new value out to permanent storage
					thePermanentStorage.writeData( getComponentID(), kTruncationPeriod, aValue);
					// Pass the value onto the IndependentLogger
					theReturnValue = theIndependentLogger.set(anObjectId, aValue);
				}
				catch(Exception ioe) {
					if( M11Debug.Development ) M11Debug.log("Set:  could not write to permanent storage (Truncation period)");
					theReturnValue.setSuccessful(false);
				}
			}
			//  Set the truncation flag
			else if( anObjectId.equals( EnableTruncation.kOid ) ) {		

				try {
					// First attempt to write the new value out to permanent storage
					thePermanentStorage.writeData( getComponentID(), kEnableTruncationPeriod, aValue);
					// Pass the value onto the IndependentLogger
					theReturnValue = theIndependentLogger.set(anObjectId, aValue);
				}
				catch(Exception ioe) {
					if( M11Debug.Development ) M11Debug.log("Set:  could not write to permanent storage (EnableTruncation)");
					theReturnValue.setSuccessful(false);
				}
			}

			// Set the flag that indicates whether logging should be enabled.
			else if( anObjectId.equals( EnableLogging.kOid) ) {
				// Exact class check: only a Boolean is accepted, and the exception comes before
				// anything is written.
				if( aValue.getClass() != Boolean.class ) {
					throw new InvalidValueException();
				}

				try {
					// First attempt to write the new value out to permanent storage
					thePermanentStorage.writeData( getComponentID(), kEnableLogging, aValue);
					// Updated only after the value has been persisted.
					theTriggers.setLoggingEnabled( (Boolean)aValue );
					theReturnValue.setSuccessful(true);
				}
				catch (Exception ioe) {
					theReturnValue.setSuccessful(false);
				}
		
			} // end of else


			} // end of if

			else {
				if( M11Debug.Development ) M11Debug.log("Set:  Event Logger not initialized");
				theReturnValue.setSuccessful(false);
			}

			if(M11Debug.Invocations)  M11Debug.exit(this);

			return theReturnValue;
	}

	/**
	 * In:  none
	 * Returns:  Enumeration
	 * Errors:  none
	 */
	public Enumeration getSupportedOids() {
		if(M11Debug.Invocations)  M11Debug.enter(this);

		Vector theList = new Vector();

		// Only the logging group OID and UpdateAvailable are listed, though get and set handle
		// more OIDs.
		theList.addElement(Group.kOid);
		theList.addElement(UpdateAvailable.kOid);

		if(M11Debug.Invocations)  M11Debug.exit(this);

		return theList.elements();
	}

}
