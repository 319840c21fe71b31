/*
 * Keeps a set of command files, each tied to the event that should run it, saves that set to
 * permanent storage, and passes trigger notifications on to an Executor that runs them. init
 * stores the storage and creates the Trigger. start builds a new Executor, makes it the Trigger's
 * consumer, creates the state holder at 1, reloads the saved command files and then sets state 2.
 * get and set only do work in state 2. stop(ITemporaryStorage) saves state, triggers, executor and
 * storage in a Vector in that order, and start(ITemporaryStorage) reads them back by index before
 * calling start().
 */
package com.meldevo.m11.components.CommandFileRunner;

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
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.m11component.M11ComponentSynchronizer;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.arch.storage.PermanentStorage;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.util.ParameterDebugModel;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;
import com.meldevo.m11.ds.events.flexEvents.shutdown.ShutdownStarting;
import com.meldevo.m11.ds.services.commandExecution.CancelExecution;
import com.meldevo.m11.ds.services.commandExecution.CommandFile;
import com.meldevo.m11.ds.services.commandExecution.ExecuteNow;
import com.meldevo.m11.ds.services.commandExecution.Group;
import com.meldevo.m11.ds.services.commandExecution.ListOfCommandObjects;
import com.meldevo.m11.ds.services.commandExecution.RegisterCommandToExecute;
import com.meldevo.m11.ds.services.commandExecution.UnRegisterCommandToExecute;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CommandFileRunner implements IM11Component,
                                          IDataSource,
                                          IComponent,
                                          IDataConsumer {
// private class data members

	private static final String kComponentName = "CommandFileRunner";
	/**
	 * The ID is the same text as the name. getComponentID wraps it, and together with
	 * kTriggersIdentifier it forms the key under which the command-file table is read and written
	 * in permanent storage.
	 */
	private static final String kComponentID = kComponentName;
	private static final String kTriggersIdentifier = "Triggers";
	private static final String kComponentVersion = "1.0.0";

	/**
	 * Created in init and returned as the EventConsumer interface. Each start makes the new
	 * Executor its consumer, so trigger bindings added here lead to executions there.
	 */
	private Trigger 				theTriggers = null;
	// component state: 1 = stopped, 2 = started, 3 = suspended
	private M11ComponentSynchronizer							theState = null;
	/**
	 * Set by setDataSource and cleared by the first stop.
	 */
	private IDataSource 			theDataSource = null;
	private IPermanentStorage	thePermanentStorage;
	private Executor				theExecutor = null;
	/**
	 * Starts false. The first stop sets it, so a later stop only resets the state to 1 and does
	 * not tear down again.
	 */
	private boolean 				theQuitFlag;

// public methods
	public Object getInstanceOf( ObjectId oid )throws InvalidObjectIdException
	{
		Object aReturnValue = null;

		// Only the M11Component id yields this object. Any other id is logged and rejected with an
		// exception.
		if (oid.equals(M11Component.kOid))
		{
			return this;
		}
		else
		{
		  DEBUG.Log(kComponentName, "Invalid Instance", new ParameterDebugModel(oid));

		  throw new InvalidObjectIdException();
		}
	}
	
	/**
	 * Must run before start, because initialize_internal_objects uses both thePermanentStorage and
	 * theTriggers set here.
	 */
	public void init(IPermanentStorage aPermanantStorage)
	throws ComponentFailureException
	{
		thePermanentStorage = aPermanantStorage;
		DEBUG.Trace("In Command File Runner:  In Init ");
		
		theTriggers =  new Trigger();
	}

	
	public void start()
	throws ComponentFailureException
	{
		initialize_internal_objects();

		DEBUG.Trace("In command file runner:  Started ");
		// State 2 is set only after the saved command files are reloaded, so get and set never act
		// on a half-loaded executor.
		theState.setState(2);
	}

	
	public void start(ITemporaryStorage aStorage)
	throws ComponentFailureException
	{
		// The indexes 0 to 3 must match the order in which stop(ITemporaryStorage) adds the
		// elements.
		Vector aVector = aStorage.getVector();
		
		theState = (M11ComponentSynchronizer)aVector.elementAt(0);
		theTriggers = (Trigger)aVector.elementAt(1);
		theExecutor = (Executor)aVector.elementAt(2);
		thePermanentStorage = (PermanentStorage)aVector.elementAt(3);

		start();
	}


	public void stop()
	{
		// The state is set to 1 first, so from here get reports an error and set does nothing.
		theState.setState(1);
		
		if (theQuitFlag == false)
		{
			theQuitFlag = true;

			theDataSource = null;

			if (theTriggers != null)
			{
				theTriggers.stop();
				theTriggers = null;
			}
			
			if (theExecutor != null)
			{
				theExecutor.stop();
				theExecutor = null;
			}
		}	
	}

	
	public void stop(ITemporaryStorage aStorage)
	{
		Vector aVector = new Vector();
		  
		aVector.addElement(theState);
		aVector.addElement(theTriggers);
		aVector.addElement(theExecutor);
		aVector.addElement(thePermanentStorage);
		
		// Saved before stop() runs, because stop() sets theTriggers and theExecutor to null.
		aStorage.saveVector(aVector);
		
		stop();
	}


	public void suspend()
	{
		theState.setState(3);
	}


	public void resume()
	{
		theState.setState(2);
	}


	/**
	 * DataSource and DataConsumer both resolve to this object, while EventConsumer resolves to
	 * theTriggers, which is null after stop.
	 */
	public Object getInterface(ObjectId oid)
	throws InvalidObjectIdException
	{
		Object aReturnValue = null;
		
		if (oid.equals(DataSource.kOid))
			aReturnValue = this;
		else if (oid.equals(EventConsumer.kOid))
		{
			aReturnValue = theTriggers;
		}
		else if (oid.equals(DataConsumer.kOid))
		{
			aReturnValue = this;
		}	
		else	
		{
			DEBUG.Log(kComponentName, String.format("getInterface: bad interfac ID (%s)", oid));
			throw new InvalidObjectIdException("InterfaceID " + oid + " Not Supported");
		}
				
		return aReturnValue;
	}
	
				
	public String getComponentName()
	{
		return(kComponentName);
	}			


	public ComponentID getComponentID()
	{
		return(new ComponentID(kComponentID));
	}


	public String getComponentVersion()
	{
		return(kComponentVersion);
	}


	public void setDataSource(IDataSource aDataSource)
	{
		theDataSource = aDataSource;
	}
	
	
	public GetResult get(ObjectId oid)
	throws InvalidObjectIdException, CommunicationException
	{
		GetResult aReturnValue = new GetResult();

		// theState is created in start, so get may only be called after start.
		if (theState.getState() == 2)
		{
			if (oid.equals(ListOfCommandObjects.kOid))
			{
				// Hashtable.clone is shallow, so the caller gets a new table whose per-event
				// vectors are the executor's own.
				aReturnValue.setValue(theExecutor.getAllCommandFiles());
			}
			else
			{
				aReturnValue.setError();				
			}
		}
		else
		{
			aReturnValue.setError();
		}

		return(aReturnValue);
	}


	public GetResult get(ObjectId oid, int action)
	throws InvalidObjectIdException, CommunicationException
	{
		GetResult aReturnValue = new GetResult();

		if (theState.getState() == 2)
		{
			// Action 1 reports availability. Action 0 delegates to get(oid), which checks the
			// state again and answers only ListOfCommandObjects. Actions 2 and 3 give an error
			// result, and any other code is logged and throws. For example,
			// get(ListOfCommandObjects.kOid, 0) returns the cloned command table.
			switch (action) 
			{
//	Availability
				case 1: 
					aReturnValue.setValue(new Availability(true));
					break;
					
				case 2:				
					aReturnValue = new GetResult();
					aReturnValue.setError();
					break;

				case 3:    	
					aReturnValue = new GetResult();
					aReturnValue.setError();
					break;

				case 0:    	
					aReturnValue = get(oid);
					break;

				default:
					DEBUG.Log(kComponentName, "Get:  bad ID or type", new ParameterDebugModel(oid, Integer.valueOf(action)));

				throw new InvalidObjectIdException();
			}			
		}
		else
		{
			DEBUG.Log(kComponentName, "Get:  command file runner not initialized");
			aReturnValue.setError();
		}

		return(aReturnValue);
	}


	public GetResult get(ObjectId oid, Object aValue)
	throws	InvalidObjectIdException, 
			CommunicationException, 
			InvalidValueException
	{
		// Always throws, whatever the arguments.
		throw new InvalidObjectIdException("This component does not support this method.");
	}


	public SetResult set(ObjectId oid, Object aValue)
	throws  InvalidValueException, InvalidObjectIdException, CommunicationException
	{
		DEBUG.Trace("In command file runner: oid ");
		DEBUG.Trace(oid.toString());
	
		SetResult aReturnValue = new SetResult();

		// When the component is not started, the new SetResult is returned without being changed.
		if (theState.getState() == 2)
		{
			CommandFile aCommand;
			VariableBinding aVariableBinding;
	
			if (oid.equals(RegisterCommandToExecute.kOid))
			{		
				DEBUG.Trace("In command file runner: Register For Notification: aValue ");
				aCommand = (CommandFile)aValue;

				// addCommandFile replaces any command held for the same event. The trigger binding
				// is built from the command's event and initial delay, and then the whole table is
				// saved.
				theExecutor.addCommandFile(aCommand);
				aVariableBinding = new VariableBinding(aCommand.getEventToExecuteOn(),aCommand.getInitialDelay());
				theTriggers.addTrigger(aVariableBinding);
				
				// The write happens after the in-memory change, so the saved table includes the
				// new command. If the write fails, both additions are removed again and failure is
				// reported.
				try
				{	
					thePermanentStorage.writeData(getComponentID(), kTriggersIdentifier, theExecutor.getAllCommandFiles());
					aReturnValue.setSuccessful(true);
				}
				catch (Exception aException)
				{	
					theExecutor.removeCommand(aCommand);				 
					theTriggers.removeTrigger(aVariableBinding);
					DEBUG.Log(kComponentName, "Set:  could not write to permanent storage (theBroadcaster.getAllRecipients())", new ParameterDebugModel(theExecutor.getAllCommandFiles()));
					aReturnValue.setSuccessful(false);
				}
			}
			else if (oid.equals(UnRegisterCommandToExecute.kOid))
			{		
				// This mirrors registration. The binding is rebuilt from the same event and
				// initial delay that registration used.
				aCommand = (CommandFile)aValue;

				theExecutor.removeCommand(aCommand);
				aVariableBinding = new VariableBinding(aCommand.getEventToExecuteOn(),aCommand.getInitialDelay());
				theTriggers.removeTrigger(aVariableBinding);

				try
				{	
					thePermanentStorage.writeData(getComponentID(), kTriggersIdentifier, theExecutor.getAllCommandFiles());
					aReturnValue.setSuccessful(true);
				}
				catch (Exception aException)
				{	
					// If the write fails, the command and its binding are added back, so memory
					// matches what remains saved.
					theExecutor.addCommandFile(aCommand);
					theTriggers.addTrigger(aVariableBinding);
					DEBUG.Log(kComponentName, "Set:  could not write to permanent storage (theTriggers.getTriggers())", new ParameterDebugModel(theTriggers.getTriggers()));
					aReturnValue.setSuccessful(false);
				}
			}
			else if (oid.equals(ExecuteNow.kOid))
			{
				// A non-empty string is taken as a path. It is wrapped in a CommandFile with
				// ShutdownStarting as its event and zero delays, then run once straight away
				// without going through the registered table. An Event runs whatever is registered
				// for its id. Any other value is only logged, yet success is still reported below.
				if (aValue instanceof String && !aValue.equals(""))
				{
					ObjectId    aDummyTriggerOid = ShutdownStarting.kOid;
					Event      	aDummyEvent = new Event(aDummyTriggerOid);
					aCommand = new CommandFile((String)aValue, aDummyTriggerOid, 0, 0);					
					theExecutor.executeNow(aDummyEvent, 0, aCommand);
				}
				else if (aValue instanceof Event)
				{
					theExecutor.executeNow((Event)aValue, 0);
				}
				else
				{
					DEBUG.Log("Improper value type, an Event must be set to executeNow");
				}
				aReturnValue.setSuccessful(true);
			}
			else if (oid.equals(CancelExecution.kOid))
			{
				// The value must be an ObjectId. Every executor thread started for that trigger is
				// stopped and interrupted.
				theExecutor.cancelExecution((ObjectId)aValue);
				aReturnValue.setSuccessful(true);
			}	
			else
			{
				DEBUG.Log(kComponentName, "Set:  command file runner not initialized");
				aReturnValue.setSuccessful(false);
			}
		}

		return(aReturnValue);
	}

	/**
	* Get a list of all the interfaces the DataSource
	* can support.
	*/
	public Enumeration getSupportedOids()
	{
		Vector aVector = new Vector();
		
		// Only Group.kOid is reported.
		aVector.addElement(Group.kOid);
		
		return aVector.elements();
	}


// private methods
	private void initialize_internal_objects()
	{
		DEBUG.Trace("In command file runner:  setting up executor");
		// Each start makes a new Executor, and the Trigger forwards to that executor from now on.
		theExecutor = new Executor();
		
		DEBUG.Trace("In command file runner:  initializing triggers");
		theTriggers.setConsumer(theExecutor);
		
		// The state stays 1 while saved data loads, so calls arriving now are refused.
		theState = new M11ComponentSynchronizer(1);
		Object	aValue = null;
		try
		{
			// The data is expected in the shape getAllCommandFiles produces: a Hashtable of
			// Vectors of CommandFile. Any exception while reading, casting or walking it is
			// logged, and start continues with whatever was loaded.
			Hashtable theTriggerTable = (Hashtable)thePermanentStorage.readData(getComponentID(), kTriggersIdentifier);

			Vector theTempVector;
			Enumeration anEnumeration1 = theTriggerTable.elements();
			Enumeration anEnumeration2 ;
			CommandFile aCommand;
			
			while (anEnumeration1.hasMoreElements()) 
			{
				theTempVector = (Vector) anEnumeration1.nextElement();
				 
				anEnumeration2 = theTempVector.elements();
				while (anEnumeration2.hasMoreElements()) 
				{
					aCommand = (CommandFile)anEnumeration2.nextElement();
					theExecutor.addCommandFile(aCommand);
					// Each reloaded command gets its trigger binding back, so it fires just as a
					// newly registered one would.
					theTriggers.addTrigger(new VariableBinding(aCommand.getEventToExecuteOn(), aCommand.getInitialDelay()));
				}
			}
		}
		catch(Exception aException)
		{
			DEBUG.Log(kComponentName, "initialize_internal_objects:  could not read from permanent storage");
		}
	}
}
