/*
 * Thread that runs a fixed list of command files for one event. It first waits an optional delay
 * in seconds, then starts every command once, or repeats all of them every periodic-interval
 * seconds while execution stays enabled. Each started process has its output and error streams
 * copied by ReadBufferThreads into cmdfile.log, which is deleted at the start of each round.
 * stayExecution clears the enabled flag, which the loop checks before each round, and Executor
 * interrupts the thread to cut a sleep short.
 */
package com.meldevo.m11.components.CommandFileRunner;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.ds.services.commandExecution.CommandFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DelayedExecutor extends Thread {
	private static final Logger theLogger = LogManager.getLogger(DelayedExecutor.class);
	private static final int SECONDS_TO_MILLISECONDS_CONVERSION=1000;
	private static final String DEFAULT_LOG_FILE = "cmdfile.log";
	private String theLogFile = DEFAULT_LOG_FILE;
	private boolean theExecutionIsEnabled = true;
	/**
	 * Built as a copy of the caller's vector in the constructor, so later changes to the
	 * executor's table do not alter the list this thread runs.
	 */
	private Vector<CommandFile> theCommandList = null;
	private int theDelayTime = 0;
	private Event theEvent;
	private int thePeriodicInterval = 0;
	/**
	 * One entry is added for every process started in every round. stayExecution uses the list to
	 * report processes still running.
	 */
	private ArrayList<Process> processList = null;
	

	public DelayedExecutor(Vector<CommandFile> aCommandList, Event anEvent, int aDelayTime, int aPeriodicInterval) {
		theCommandList = new Vector<CommandFile>(aCommandList);
		theEvent = anEvent;
		theDelayTime = aDelayTime;
		thePeriodicInterval = aPeriodicInterval;
		processList = new ArrayList<Process>(theCommandList.size());
	}

	public void run() {
		long aPeriodicIntervalInMilliseconds;
		
		try {		
			if (theDelayTime > 0) {
				theLogger.debug("About to wait before executing command file: {} seconds", theDelayTime);
				// The delay is in seconds. For example, 5 becomes a sleep of 5000 ms.
				sleep(theDelayTime * SECONDS_TO_MILLISECONDS_CONVERSION);
			}
			
			if (thePeriodicInterval > 0) {
				// For example, an interval of 60 seconds gives 60000 ms between rounds.
				aPeriodicIntervalInMilliseconds = (long)(thePeriodicInterval * SECONDS_TO_MILLISECONDS_CONVERSION);
				// The flag is read before each round. Clearing it without an interrupt ends the
				// loop after the current sleep.
				while (isExecutionEnabled()) {
					execute_command();
					sleep(aPeriodicIntervalInMilliseconds);
				}
			} else if (isExecutionEnabled())
				execute_command();
			
		} catch (InterruptedException e) {
			theLogger.warn("run -Command file execution interrupted: {}", e.getMessage());
			// The interrupt status is restored after logging, so the thread still shows as
			// interrupted.
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Processes that were started are not stopped. Those still alive are only logged.
	 */
	public void stayExecution(){
		disableExecution();
		processList.forEach(process -> {
			if (process.isAlive()) {
				theLogger.warn ("stayExcecution - Command file with processId {} did not complete execution", process.pid());
			}
		});
	}
	
	public ObjectId getTriggerId() {
		return theEvent.getObjectId();
	}

	/**
	 * Synchronized, like isExecutionEnabled, so a flag cleared by another thread is seen by the
	 * run loop.
	 */
	private synchronized void disableExecution() {
		theExecutionIsEnabled = false;
	}
	
	private synchronized boolean isExecutionEnabled(){
		return theExecutionIsEnabled;
	}

	private void execute_command() {
		theLogger.debug("executing command file(s)");
		Runtime aRuntime = Runtime.getRuntime();
		CommandFile aCommand;
		Enumeration anEnum = theCommandList.elements();

		// Deleting first means the log file holds only the output of the latest round.
		deleteLogFile(theLogFile);
		
		while(anEnum.hasMoreElements()) {
			aCommand = (CommandFile)anEnum.nextElement();

			try {
				String theExecPath = aCommand.getPath();
				// The path is the only array element, so Runtime.exec runs it as the program with
				// no arguments and no splitting on spaces.
				String[] theCmdArray = new String[1];
				theCmdArray[0] = theExecPath;
				Process aProcess = aRuntime.exec(theCmdArray);
				processList.add(aProcess);
				theLogger.info("execute_command - processId={} duration={} file={}", aProcess.pid(), aCommand.getPeriodicInterval(), theExecPath);
				BufferedInputStream theInputStream = new BufferedInputStream(aProcess.getInputStream());
				BufferedInputStream theErrorStream = new BufferedInputStream(aProcess.getErrorStream());
				// Both readers append to the same log file, so output and error lines mix in
				// arrival order.
				ReadBufferThread tInputThread = new ReadBufferThread(theInputStream, theLogFile);
				ReadBufferThread tErrorThread = new ReadBufferThread(theErrorStream, theLogFile);
				
				tInputThread.start();
				tErrorThread.start();
				
			} catch (IOException anIOException) {
				// A command that fails to start is logged, and the remaining commands in the list
				// are still started.
				theLogger.error("execute_command - Exception executing command: {}", anIOException.getMessage());
			}						
		}
		//wait for one command to finish.  Just wait for the first one.
		if (!theCommandList.isEmpty() && !processList.isEmpty()) {
			// Only the first entry of processList is waited on, with the first command supplying
			// the timeout. Other processes run on without being waited for.
			waitForProcessToComplete (processList.get(0), theCommandList.get(0));
		}
	}
	
	private void waitForProcessToComplete(Process process, CommandFile command) {
		try {
			int commandExecutionPeriodicInterval = command.getPeriodicInterval(); 
			//periodic interval may be zero if no execution interval is specified so allow a dummy maximum of 1 for default
			if (!process.waitFor(commandExecutionPeriodicInterval+1, TimeUnit.SECONDS)) {
				theLogger.warn("waitForProcessToComplete - Command execution timed out after {} seconds - processId={} file={}",
						commandExecutionPeriodicInterval,
						process.pid(), 
						command.getPath()); 
			} else {
				theLogger.info("waitForProcessToComplete - Command execution completed processId={} file={}", process.pid(), command.getPath());
			}
		} catch (InterruptedException intException) {
			// An interrupt during the wait is logged only if the process is still running, and the
			// interrupt status is then restored.
			if (process.isAlive())
				theLogger.warn("waitForProcessToComplete - Command execution interrupted processId={} file={} - {}",
						process.pid(), 
						command.getPath(),
						intException.getMessage ());
			Thread.currentThread().interrupt();
		}
	}
	
	private synchronized void deleteLogFile (String sFileName) {
		File aLogFile = new File(sFileName);
		if (aLogFile.exists()) {
			if (!aLogFile.delete()) {
				theLogger.error("Failed to delete log file: {}", sFileName);
			}
		}		
	}
}
