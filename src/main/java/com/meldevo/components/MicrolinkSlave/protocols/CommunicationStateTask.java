/*
 * Runs one scheduled timer step under a lock shared with other state tasks, and a subclass
 * supplies the work through executeTask. Each run checks its own cancel flag first, then asks the
 * task runner whether its execution counter is still current. A task that is no longer current
 * cancels itself instead of doing the work.
 */
package com.meldevo.components.MicrolinkSlave.protocols;

import com.meldevo.components.MicrolinkSlave.Interfaces.ITaskRunner;

import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class CommunicationStateTask extends TimerTask {

	private static final Logger theLogger = LogManager.getLogger(CommunicationStateTask.class);

	protected boolean theCancelFlag = false;
	protected long theAssociatedExecutionCounter = 0;
	protected Object theCommStateTaskMutex = null;
	protected ITaskRunner theTaskRunner = null;

	public CommunicationStateTask(long associatedExecutionCounter, Object commStateTaskMutex, ITaskRunner taskRunner)
	{
		theAssociatedExecutionCounter = associatedExecutionCounter;
		theCommStateTaskMutex = commStateTaskMutex;
		theTaskRunner = taskRunner;
	}

	public boolean cancel()
	{
		if (theLogger.isDebugEnabled())
		{
			theLogger.debug("Cancelling " + this.getClass().getName());
		}
		// The flag is set before the timer is told to cancel, so a run that gets the lock later
		// sees the flag and skips executeTask.
		theCancelFlag = true;
		return super.cancel();
	}

	public void run()
	{
		if (theLogger.isDebugEnabled())
		{
			theLogger.debug("Obtaining Lock");
		}
		synchronized (theCommStateTaskMutex)
		{
			if (theLogger.isDebugEnabled())
			{
				theLogger.debug("Lock Obtained");
			}
			if (!theCancelFlag)
			{
				if (theTaskRunner.shouldIRun(theAssociatedExecutionCounter))
				{
					// Run the task
					executeTask();
				}
				else
				{
					cancel();
				}
			}
		}
		if (theLogger.isDebugEnabled())
		{
			theLogger.debug("Lock Released");
		}
	}

	/**
	 * Override this method to implement your task.
	 */
	abstract protected void executeTask();

}
