/*
 * Runs the application side of an M11 component framework: it builds a data bus and an event bus,
 * creates components through a factory, adds itself to that list, starts them all, then parks its
 * own thread until stop() wakes it. It also serves as a data source for a fixed set of application
 * OIDs and as an event consumer of FinalShutdown, which stops monitoring and then stops every
 * component. Bus, manager and OID list fields are only assigned inside run(), so begin() must have
 * started that thread before get, set or update rely on them. Forty seconds after startup a
 * one-shot timer checks the agent state machine and logs that communication was never established,
 * unless the flag was set first.
 */
package com.meldevo.m11.application;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.application.Directory;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.DataBus;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.EventBus;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.factory.ComponentFactory;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.m11component.M11ComponentManager;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.arch.application.Debug;
import com.meldevo.m11.ds.arch.application.Group;
import com.meldevo.m11.ds.arch.application.M11VersionNumber;
import com.meldevo.m11.ds.arch.application.Name;
import com.meldevo.m11.ds.arch.application.Terminate;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;
import com.meldevo.m11.ds.arch.m11component.Add;
import com.meldevo.m11.ds.arch.m11component.Listof;
import com.meldevo.m11.ds.arch.m11component.Remove;
import com.meldevo.m11.ds.events.internalEvents.application.AllComponentsStarted;
import com.meldevo.m11.ds.events.internalEvents.shutdown.FinalShutdown;
import com.meldevo.m11.ds.host.directory.ComponentDirectory;
import com.meldevo.m11.ds.host.directory.CurrentDirectory;
import com.meldevo.m11.ds.host.directory.ExeDirectory;
import com.meldevo.m11.ds.powersource.StopMonitoring;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PCBE M11 Application Component
 */
@SuppressWarnings({"AccessStaticViaInstance", "FieldCanBeLocal"})
public class PCBE_M11ComponentManager implements IDataSource, IM11Component, IEventConsumer, Runnable,
	 IPCBE_M11ComponentManager {

	private static final Logger theLogger = LogManager.getLogger(PCBE_M11ComponentManager.class);

	private static final String kM11ComponentManagerThread = "M11ComponentManagerThread";
	// Milliseconds passed to Timer.schedule, so the comms check fires 40,000 ms (40 s) after all
	// components have been started.
	private static final int kCommsNotEstablishedDelay = 40000;

	// Set inside the synchronized begin() so that only the first call starts the manager thread.
	private boolean theIsM11ComponentManagerThread = false;

	// Set from outside through setCommsEstablishedFlag; if it is true when the timer fires,
	// checkForCommsNotEstablished does nothing.
	private boolean commsEstablishedFlag = false;

	// Overwritten by every constructor call, so getInstance returns the most recently built
	// manager, or null if none was built yet.
	private static IPCBE_M11ComponentManager thePCBE_M11ComponentManager = null;

	private IAgentHsm theAgentHSM = null;
	//CHECKSTYLE:OFF
	private final String kApplicationGroup = "Application";
	private final String kApplicationName = "Application Component";
	//CHECKSTYLE:ON

	private String theApplicationName = "PowerChute Serial Shutdown";

	// These three keys are read from permanent storage under this component's ID when the Debug
	// OID is set; the first two must hold Booleans, the last a file name String.
	private final String kDebugTracingEnabledIdentifier = "Debug_Tracing";
	private final String kDebugLoggingEnabledIdentifier = "Debug_Logging";
	private final String kDebugLoggingFileName = "Debug_Logging_File_Name";

	// Null until run() fills it, so getSupportedOids relies on the manager thread having already
	// started.
	private Vector<ObjectId> theSupportedOids;
	private M11ComponentManager theComponentManager;
	private ComponentFactory theComponentFactory;
	private DataBus theDataBus;
	private EventBus theEventBus;
	private IPermanentStorage thePermanentStorage;
	private Directory theDirectory;
	// Monitor the run thread waits on and that stop() notifies; its Boolean value itself is never
	// read.
	private Boolean theSleepObject = true;          // Used in run method.
	// Holds only the most recently registered producer, which unRegisterEventProducer later uses.
	private IEventProducer theEventProducer;

	private final String theComponentVersionNumber = "1.0.0";
	private final String theArchitectureVersion = "1.1.0";

	private IMicroLinkSlave theMicroLinkSlaveComponent;

	// Constructors
	public PCBE_M11ComponentManager(IPermanentStorage thePermanentStorage, IAgentHsm theAgentHSM) {
		this.thePermanentStorage = thePermanentStorage;
		this.theAgentHSM = theAgentHSM;
		// The directory helper is built from the same permanent storage that the component manager
		// later receives in run().
		theDirectory = new Directory(this.thePermanentStorage);

		// Publishes this instance for the static getInstance accessor.
		thePCBE_M11ComponentManager = this;
	}

	//Public methods

	/**
	 * Initialise the component.
	 */
	public void init(IPermanentStorage aPermanentStorage) throws ComponentFailureException {
		// Only traces entry and exit; the buses and components are built in run() instead.
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
	}


	/**
	 * Start the component, alternative without temporary storage.
	 */
	public void start() throws ComponentFailureException {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
	}

	/**
	 * Start the component, alternative with temporary storage.
	 */
	public void start(ITemporaryStorage aTemporaryStorage) throws ComponentFailureException {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
	}

	/**
	 * Stop the component.
	 */
	public void stop() {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		theLogger.info("PCBE_M11ComponentManager.stop() - called");
		// Wakes the run thread blocked in theSleepObject.wait() so it can log termination and
		// return.
		synchronized (theSleepObject) {
			theSleepObject.notifyAll();
		}

		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
	}

	/**
	 * Stop the component, alternative with temporary storage.
	 */
	public void stop(ITemporaryStorage aTemporaryStorage) {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		// Unlike stop(), this variant only logs and does not wake the run thread.
		theLogger.info("PCBE_M11ComponentManager.stop(ITemporaryStorage) - called");
		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
	}

	/**
	 * Suspend the component.
	 */
	public void suspend() {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
	}

	/**
	 * Resume the component from the suspend state.
	 */
	public void resume() {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
	}

	/**
	 * Return the component ID object for the component.
	 */
	public ComponentID getComponentID() {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}

		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
		// A new ComponentID is built on each call from the "Application" group string; set() also
		// uses it as the key for the debug settings in permanent storage.
		return new ComponentID(kApplicationGroup);
	}

	/**
	 * This method should be used to provide a short name of the component for
	 * UI display and logging purposes.
	 */
	public String getComponentName() {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
		return kApplicationName;
	}

	/**
	 * This method is used to return the version of this component
	 */
	public String getComponentVersion() {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
		return theComponentVersionNumber;
	}

	/**
	 * Return either the IM11Component interface or the DataSource interface or
	 * EventConsumer interface.
	 */
	public Object getInterface(ObjectId anInterfaceId) throws InvalidObjectIdException {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		Object anInterface = null;

		// All three supported interface IDs return this same object, since the class implements
		// each of those interfaces itself.
		if (anInterfaceId.equals(M11Component.kOid)) {
			anInterface = this;
		} else if (anInterfaceId.equals(DataSource.kOid)) {
			anInterface = this;
		} else if (anInterfaceId.equals(EventConsumer.kOid)) {
			anInterface = this;
		} else // invalid ID
		{
			// Any other interface ID is rejected with an exception instead of a null result.
			theLogger.debug("getInterface: interface not supported (anInterfaceId)");
			throw new InvalidObjectIdException("Interface Not Supported");
		}

		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
		return anInterface;
	}


	/**
	 * Register as an event producer to this consumer.
	 */
	public void registerEventProducer(IEventProducer aProducer) throws RegistrationException {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		// it currently doesn't care who its producer is
		theEventProducer = aProducer;
		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
	}

	/**
	 * Unregister as an event producer.
	 * This method is a public interface method.
	 */
	public void unRegisterEventProducer(IEventProducer aProducer) throws RegistrationException {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		// Unregisters with the stored producer, not the one passed in
		theEventProducer.unRegisterEventConsumer(this);
		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
	}

	/**
	 * Retrieve the list of Event objectids that this event consumer
	 * is registered for with an event producer.
	 */
	public Enumeration getConsumedEvents() {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		// A fresh vector is built on each call and holds only FinalShutdown, so that is the only
		// event this consumer asks for.
		Vector<ObjectId> theConsumedEvents = new Vector<ObjectId>();
		theConsumedEvents.addElement(FinalShutdown.kOid);

		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
		return theConsumedEvents.elements();
	}

	/**
	 * This method is the call back for the notification.
	 */
	public void update(Event anEvent) {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}

		// Other event IDs are ignored. For FinalShutdown, monitoring is stopped first, and only
		// then are all components stopped through Terminate.
		if (anEvent.getObjectId().equals(FinalShutdown.kOid)) {
			// The data bus exists only after run() has built it; before that, only the Terminate
			// step is attempted.
			if (null != theDataBus) {
				theLogger.info("sending StopMonitoring message");
				Object anObject = null;
				try {
					// StopMonitoring is sent with a null value, so it carries no payload.
					theDataBus.set(StopMonitoring.kOid, anObject);
				} catch (Exception e) {
					theLogger.error("Could not stop monitoring. " + e);
				}
			}
			// Terminate goes through this object's own set(), which stops all components; any
			// failure there is logged at debug level and otherwise swallowed.
			try {
				theLogger.info("Sending Terminate.kOid ");
				set(Terminate.kOid, new Object());
			} catch (Exception e) {
				theLogger.debug("update: terminate set failed");
			}
		}
		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
	}

	/**
	 * Set a value using this as the data source.
	 */
	public SetResult set(ObjectId anOid, Object aValue) throws InvalidObjectIdException {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}

		// Only the Terminate branch marks the result successful; the Debug branch returns it with
		// its default state.
		SetResult theSetResult = new SetResult();
		if (anOid.equals(Terminate.kOid)) {
			//Stop all components
			theLogger.info("Got Terminate OID, about to stop all components");
			// theComponentManager is assigned in run(), so Terminate depends on the manager thread
			// having started.
			theComponentManager.stopAllComponents();
			theSetResult.setSuccessful(true);
		} else if (anOid.equals(Debug.kOid)) {
			try {
				// The three reads are applied in order, and any missing entry or wrong type throws
				// into the catch below. Settings applied before the failing read stay in effect;
				// for example, if logging is read but tracing fails, logging has already changed.
				DEBUG.SetLogging(((Boolean) thePermanentStorage.readData(getComponentID(),
					 kDebugLoggingEnabledIdentifier)).booleanValue());
				DEBUG.SetTracing(((Boolean) thePermanentStorage.readData(getComponentID(),
					 kDebugTracingEnabledIdentifier)).booleanValue());
				// The stored file name is turned into a new output stream that receives the debug
				// output.
				DEBUG.SetOutputStream(DEBUG.CreateFileOutputStream((String)thePermanentStorage.readData(getComponentID(),
					 kDebugLoggingFileName)));
			} catch (Exception ae) {
				theLogger.debug("Application could not get debug info from permanent storage");
			}
		} else {
			theLogger.debug("set: Bad object ID.");
			// Any OID other than Terminate and Debug is rejected with an exception.
			throw new InvalidObjectIdException();
		}

		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
		return theSetResult;
	}

	/**
	 * Get a value using this as the data source.
	 * This method is from the DataSource R-interface.
	 */
	public GetResult get(ObjectId anOid)
		 throws InvalidObjectIdException, CommunicationException {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		GetResult theGetResult = new GetResult();

		// Listof is answered by passing the same OID to the component manager, which builds the
		// list.
		if (anOid.equals(Listof.kOid)) {
			theGetResult.setValue(theComponentManager.get(anOid));
		} else if (anOid.equals(CurrentDirectory.kOid)) {
			theGetResult.setValue(theDirectory.getFullApplicationDirectory());
		} else if (anOid.equals(ComponentDirectory.kOid)) {
			theGetResult.setValue(theDirectory.getFullComponentDirectory());
		} else if (anOid.equals(ExeDirectory.kOid)) {
			theGetResult.setValue(theDirectory.getExeDirectory());
		} else if (anOid.equals(Name.kOid)) {
			// Name and version are returned as new String copies of the fixed values held in
			// fields.
			theGetResult.setValue(new String(theApplicationName));
		} else if (anOid.equals(M11VersionNumber.kOid)) {
			theGetResult.setValue(new String(theArchitectureVersion));
		} else //bad object id
		{
			theLogger.debug("get: Bad object ID.");
			throw new InvalidObjectIdException();
		}

		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
		return theGetResult;
	}

	/**
	 * This was also a R-interface method DataSource
	 * Provide check of availability of data before invocation of get(OID)
	 */
	public GetResult get(ObjectId anOid, int type) throws InvalidObjectIdException, CommunicationException {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		GetResult theGetResult = null;
		Availability theAvailability = null;
		// The type picks the mode: 0 is a plain get, 1 reports availability, 2 and 3 return an
		// error result, and anything else throws. For example, get(Add.kOid, 1) yields
		// Availability(true), while get(Name.kOid, 1) yields Availability(false).
		switch (type) {
			case 0: // plain get
				theGetResult = get(anOid);
				break;

			case 1: // availability
				if (anOid.equals(Listof.kOid)) {
					theAvailability = new Availability(true);
					theGetResult = new GetResult();
					theGetResult.setValue(theAvailability);
				} else if (anOid.equals(Add.kOid)) {
					theAvailability = new Availability(true);
					theGetResult = new GetResult();
					theGetResult.setValue(theAvailability);
				} else if (anOid.equals(Remove.kOid)) {
					theAvailability = new Availability(true);
					theGetResult = new GetResult();
					theGetResult.setValue(theAvailability);
				} else //bad object id
				{
					// Unknown OIDs in availability mode return Availability(false) and do not
					// throw.
					theAvailability = new Availability(false);
					theGetResult = new GetResult();
					theGetResult.setValue(theAvailability);
				}
				break;
			// Types 2 and 3 return a result flagged as an error without checking the OID and
			// without throwing.
			case 2:
				theGetResult = new GetResult();
				theGetResult.setError();
				break;
			case 3:
				theGetResult = new GetResult();
				theGetResult.setError();
				break;
			// Types such as 4 or -1 throw whatever the OID is; the OID itself is never examined
			// here.
			default:
				theLogger.debug("get: Bad object ID or type (anOid, type)");
				throw new InvalidObjectIdException();
		}

		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}

		return theGetResult;
	}

	// The parameterised get rejects every OID and returns no result.
	public GetResult get(ObjectId anOid, Object aParam) throws InvalidObjectIdException {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}

		throw new InvalidObjectIdException();
	}

	/**
	 * Get a list of OIDs that can be accessed from this Data Source (get/set)
	 */
	public Enumeration getSupportedOids() {
		if (M11Debug.Invocations) {
			M11Debug.enter(this);
		}
		if (M11Debug.Invocations) {
			M11Debug.exit(this);
		}
		return theSupportedOids.elements();
	}

	// Synchronized together with the flag, so repeated or concurrent calls start at most one
	// manager thread.
	public synchronized void begin() {
		if(!theIsM11ComponentManagerThread) {
			new Thread(this, kM11ComponentManagerThread).start();
			theIsM11ComponentManagerThread = true;
		}
	}

	// Runs on the thread started by begin(). The order matters: OID list, then buses, then manager
	// init, then component creation, add, start, the AllComponentsStarted event, the timer, and
	// finally a wait until stop().
	public void run() {
	    theLogger.info("Starting M11");
		//Supported OIDS
		theSupportedOids = new Vector<ObjectId>();
		theSupportedOids.addElement(Listof.kOid);
		theSupportedOids.addElement(Remove.kOid);
		theSupportedOids.addElement(Add.kOid);
		theSupportedOids.addElement(ComponentDirectory.kOid);
		theSupportedOids.addElement(CurrentDirectory.kOid);
		theSupportedOids.addElement(ExeDirectory.kOid);
		theSupportedOids.addElement(Group.kOid);
		theSupportedOids.addElement(Name.kOid);
		theSupportedOids.addElement(M11VersionNumber.kOid);

		// Both buses are created here, before the manager that needs them; until this point
		// sendEvent and update skip bus work.
		theDataBus = new DataBus();
		theEventBus = new EventBus();
		theLogger.debug("Created EventBus DataBus");

		theComponentManager = new M11ComponentManager();
		// The manager gets the buses and storage before any component is added to it.
		theComponentManager.init(theDataBus, theEventBus, thePermanentStorage);
		theLogger.debug("Created theComponentManager");
		theComponentFactory = new ComponentFactory();

		Vector<IM11Component> theComponentsToAdd = new Vector<IM11Component>();

		Vector<IM11Component> theFactoryComponents = theComponentFactory.createAll();
		// This object is appended, so the manager also starts the application component; a factory
		// list of 5 components becomes 6.
		theFactoryComponents.addElement(this);
		Enumeration<IM11Component> theEnum = theFactoryComponents.elements();

		// Copies the factory's components, including this one, into the vector that is handed to
		// the manager.
		while (theEnum.hasMoreElements()) {
			theComponentsToAdd.addElement(theEnum.nextElement());
		}
		if (theLogger.isDebugEnabled()) {
			theLogger.debug(String.format("Created %d components", theComponentsToAdd.size()));
		}

		theComponentManager.addM11Components(theComponentsToAdd);
		theLogger.debug("Added the components");
		// Starting only after all components are added means every component is present when start
		// calls go out.
		theComponentManager.start();
		theLogger.debug("Started the components");

		theLogger.info(" ");
		theLogger.info("Application:   All components have received started call. ");
		theLogger.info(" ");

		// Published only after start() returns, so consumers see it after every component has been
		// started.
		theEventBus.update(new Event(AllComponentsStarted.kOid));
		theLogger.warn("All components have started.");

		// A one-shot timer, scheduled relative to this point rather than to construction. Its
		// thread, created by the default Timer constructor, is not a daemon.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				checkForCommsNotEstablished();
			}
		}, kCommsNotEstablishedDelay);


		// Blocks until stop() calls notifyAll on the same monitor; an exception here also falls
		// through to the final log line.
		try { // Sleep
			synchronized (theSleepObject) {
				theSleepObject.wait();
			}
		} catch (Exception ignored) {
			theLogger.info("PCBE_M11ComponentManager Terminated");
		}

		theLogger.info("PCBE_M11ComponentManager Terminated");
	}

	public void setMicrolinkSlaveComponent(IMicroLinkSlave theMicroLinkSlaveComponent) {
		this.theMicroLinkSlaveComponent = theMicroLinkSlaveComponent;
	}

	public IMicroLinkSlave getMicrolinkSlaveComponent() {
		return theMicroLinkSlaveComponent;
	}

	// Returns the last constructed instance, or null before any construction.
	public static IPCBE_M11ComponentManager getInstance() {
		return thePCBE_M11ComponentManager;
	}

	// Events sent before run() creates the event bus are dropped without logging.
	public void sendEvent(Event event) {
		if (theEventBus != null) {
			theLogger.info("Sending M11 Event: " + event.getObjectId());
			theEventBus.update(event);
		}
	}

	public IAgentHsm getAgentHsm() {
		return theAgentHSM;
	}

	// Acts only when the flag is still false and the agent state machine reports
	// "COMM_LOST_STATE"; it then gets the event generator from the data model registry and logs
	// that communication was never established.
	protected void checkForCommsNotEstablished() {
		if (!commsEstablishedFlag) {
			theLogger.info("Check for Comms state");
			theLogger.debug("Comms Lost? " + theAgentHSM.isIn("COMM_LOST_STATE"));
			if (theAgentHSM.isIn("COMM_LOST_STATE")) {
				theLogger.info("about to send CommunicationNotEstablished");
				// The generator is looked up by its interface class in the data model registry.
				IEventGenerator eventGenerator = (IEventGenerator) DataModelRegistry.getDataModel(IEventGenerator.class);
				assert eventGenerator != null;
				eventGenerator.logCommunicationNotEstablished();
			}
		}
	}

	// Setting this to true before the timer fires suppresses the comms-not-established log.
	public void setCommsEstablishedFlag(boolean commsEstablishedFlag) {
		this.commsEstablishedFlag = commsEstablishedFlag;
	}

}
