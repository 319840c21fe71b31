/*
 * Maps each trigger event, keyed by the id's string form, to the command files to run for it, and
 * starts a DelayedExecutor thread each time a trigger fires. Trigger notifications arrive through
 * triggerOccurred and triggerCanceled. executeNow looks up the commands for the event's id and
 * starts a thread with the given delay and no repeat. cancelExecution stops and interrupts every
 * recorded thread for an id. Because keys are strings, stop rebuilds ObjectIds from them to
 * cancel.
 */
package com.meldevo.m11.components.CommandFileRunner;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.ds.services.commandExecution.CommandFile;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Executor implements ITriggerConsumer {
	
	private static final Logger theLogger = LogManager.getLogger(Executor.class);

	/**
	 * Threads started by the two-argument executeNow are recorded here for cancelExecution. The
	 * three-argument executeNow does not add to this list.
	 */
	private Vector<DelayedExecutor> theDelayedExecutors = new Vector<DelayedExecutor>();

	/**
	 * Each vector holds one command, because addCommandFile always stores a fresh one-element
	 * vector.
	 */
	private Hashtable<String, Vector<CommandFile>>
		theCommandFiles = new Hashtable<String, Vector<CommandFile>>();

	public void triggerOccurred(Event aTrigger, int aDelay) {
		theLogger.info("triggerOccurred: {}", aTrigger.getObjectId());
 		executeNow(aTrigger, aDelay);  
	}

	public synchronized void triggerCanceled(Event aTrigger) {
		theLogger.info("triggerCanceled: {}", aTrigger.getObjectId());
		cancelExecution(aTrigger.getObjectId());
	}
	
	public void addCommandFile(CommandFile aCommandFile) {
		ObjectId anEvent = aCommandFile.getEventToExecuteOn();
		Vector<CommandFile> aCommandVector = new Vector<CommandFile>();

		// The entry for the event is cleared before the new vector is stored. For example,
		// registering two commands on the same event leaves only the second.
		removeCommand(aCommandFile);
		
		aCommandVector.addElement(aCommandFile);
		
		theCommandFiles.put(anEvent.toString(), aCommandVector);
	}
	
	public void removeCommand(CommandFile aCommandFile) {
		ObjectId anEvent = aCommandFile.getEventToExecuteOn();
		theCommandFiles.remove(anEvent.toString());
	}
	
	public Vector<CommandFile> getCommandFiles(ObjectId aTriggerId) {
		return theCommandFiles.get(aTriggerId.toString());
	}	
	
	public Hashtable<String, Vector<CommandFile>> getAllCommandFiles() {
		// A shallow clone: the table is new, but the vectors inside are the ones this executor
		// holds.
		return (Hashtable<String, Vector<CommandFile>>) theCommandFiles.clone();
	}		
	
	public void cancelExecution(ObjectId aTriggerId) {
		Enumeration<DelayedExecutor> anEnum = theDelayedExecutors.elements();
		DelayedExecutor aDelayedExecutor;

		while (anEnum.hasMoreElements()) {
			aDelayedExecutor = anEnum.nextElement();

			// Threads are matched by their event's ObjectId. Every match, including threads that
			// have already finished, is stopped and interrupted.
			if (aDelayedExecutor.getTriggerId().equals(aTriggerId)) {
				aDelayedExecutor.stayExecution();
				aDelayedExecutor.interrupt();
			}
		}
	}	
	
   public void executeNow(Event aTrigger, int aDelay) {
		Vector<CommandFile> aVectorOfCommands = theCommandFiles.get(aTrigger.getObjectId().toString());
		DelayedExecutor aDelayedExecutor = null;
		// A trigger with no registered commands starts nothing.
		if (aVectorOfCommands == null) return;
 		// A periodic interval of 0 makes the thread run its commands once.
 		aDelayedExecutor = new DelayedExecutor(aVectorOfCommands, aTrigger, aDelay, 0);
		theDelayedExecutors.addElement(aDelayedExecutor);
		aDelayedExecutor.start();
	}	

   public void executeNow(Event aTrigger, int aDelay, CommandFile aCommand) {
	   Vector<CommandFile> aVectorOfCommands = new Vector<CommandFile>();
	   DelayedExecutor aDelayedExecutor = null;
		
	   aVectorOfCommands.addElement(aCommand);

	   aDelayedExecutor = new DelayedExecutor(aVectorOfCommands, aTrigger, aDelay, 0);
	   aDelayedExecutor.start();
	}

	public void stop () {
		Enumeration <String> anEnum = theCommandFiles.keys();

		while (anEnum.hasMoreElements()) {
			// The string key is turned back into an ObjectId so cancelExecution can compare it
			// with each thread's trigger id.
			ObjectId anObjectId = new ObjectId((String)anEnum.nextElement());
			cancelExecution(anObjectId); 
		}
	}
}
