package com.meldevo.m11.components.Shutdowner;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.ISNMPManager;
import com.meldevo.datamodel.IShutdownHandler;
import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.arch.event.Event;

import java.util.NoSuchElementException;

/**
 * Used for an eventdriven shutdown. It gets created with a trigger event, a
 * shutdowner and a time delay. Start this thread to begin the countdown; once
 * the delay has expired the shutdown is performed and a shutdown trap is sent,
 * unless the shutdown has been cancelled in the meantime.
 * 
 * The Thread.interrupt() method is called on this object to cause this thread 
 * to be cancelled. Once this occurs or the shutdown is allowed to complete, 
 * the isComplete() method will return true so that the user can do any special 
 * clean up using the information provided by getTriggerId().
 */
public class ShutdownTimer extends Thread {
    
    // 1000 milliseconds in a second
	private static final int kSecondsToMilliSecondsConversion = 1000;

	private ObjectId theTriggerId = null;
	private Event theTriggerEvent = null;
	private IShutdownHandler theShutdowner = null;
	private boolean theShutdownIsEnabled = true;
	private boolean theCompletedFlag = false;
	private int theDelayTime = 0;

	/**
	 * Creates a shutdown which will occur after the delay time. 
	 * 
	 * @param triggerEvent
	 *            the original event that triggered the shutdown.
	 * @param shutdowner
	 *            an object that, when asked, will initiate a shutdown
	 * @param delayTime
	 *            time in seconds before performing a shutdown
	 */
	public ShutdownTimer(Event triggerEvent, IShutdownHandler shutdowner,
			int delayTime) {
		theTriggerId = triggerEvent.getObjectId();
		theTriggerEvent = triggerEvent;
		theShutdowner = shutdowner;
		theDelayTime = delayTime;
	}

	/**
	 * This runnable will wait until the time expires. if it has not been
	 * cancelled then it will perform the shutdown on the shutdowner.
	 */
	@Override
	public void run() {
		try {
			// The int product overflows above about 2,147,483 seconds, and a negative delay makes
			// sleep throw; 30 seconds gives 30000 ms.
			sleep(theDelayTime * kSecondsToMilliSecondsConversion);
			// The flag is read once, after waking, so a cancel that arrives after this check no
			// longer stops the shutdown or the trap.
			if (isShutdownEnabled()) {
				// The trap is sent only if this call returns normally.
				theShutdowner.eventdrivenShutdown(theTriggerId);
                // If formatting fails, the trap is still sent, carrying this fallback text.
                String triggerEvent = "unknown";
    			try {
    				triggerEvent = theTriggerEvent.getFormatter().format(theTriggerEvent);
    			} catch (FormatterException | UnsupportedLocaleException e) {
    				e.printStackTrace();
    			}
    			ISNMPManager snmpManager = (ISNMPManager) DataModelRegistry.getDataModel(ISNMPManager.class); 
    			snmpManager.sendShutdownTrap(triggerEvent);
			}
		} catch (InterruptedException e) {
			// sleep was interrupted, the task got cancelled
		} catch (NoSuchElementException e) {
		    // an element needed for the shutdown is no longer available;
		    // the shutdown is abandoned
		} finally {
			// the timer has finished, flag it
			theCompletedFlag = true;
		}
	}

	/**
	 * Stops this thread from performing the shutdown
	 */
	public void cancel_shutdown() {
		// This only clears the flag and does not interrupt the sleep, so isComplete stays false
		// until the full delay has passed.
		disableShutdown();
	}

	/**
	 * Returns the read-only property of the id of the event which triggered 
	 * this shutdown timer.
	 * @return the triggerId
	 */
	public ObjectId getTriggerId() {
		return theTriggerId;
	}

	/**
	 * returns true if the timer has finished running
	 * 
	 * @return true once run() has ended
	 */
	public boolean isComplete() {
		return theCompletedFlag;
	}

	/**
	 * Returns true if the shutdown will be performed
	 * 
	 * @return true unless the shutdown has been cancelled
	 */
	public synchronized boolean isShutdownEnabled() {
		return theShutdownIsEnabled;
	}

	/**
	 * Synchronized together with isShutdownEnabled so that a cancel from another thread is seen by
	 * the timer thread.
	 */
	private synchronized void disableShutdown() {
		theShutdownIsEnabled = false;
	}
}
