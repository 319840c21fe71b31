/*
 * Repeatedly tries to detect the device and reports each outcome to the task runner. It cancels
 * itself once a device is found or a failure cannot be retried. run times each attempt, and if the
 * scheduled interval leaves less than the minimum gap, it sleeps for that gap on the timer thread
 * after the lock is released.
 */
package com.meldevo.components.MicrolinkSlave.protocols;

import com.meldevo.components.MicrolinkSlave.Interfaces.IDeviceIdentity;
import com.meldevo.components.MicrolinkSlave.Interfaces.ITaskRunner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InitializingCommStateTask extends CommunicationStateTask {
	private static final long kMinimumExecutionInterval = 15000;	//milliseconds
	
	private static final Logger theLogger = LogManager.getLogger(InitializingCommStateTask.class);

	protected boolean theFirstFailureFlag = true;
	protected static final Integer kReasonUnknown = 0;
	protected long theScheduledInterval = 0;
	
	public InitializingCommStateTask(long associatedExecutionCounter, Object commStateTaskMutex, ITaskRunner taskRunner, long scheduledInterval)
	{
		super(associatedExecutionCounter, commStateTaskMutex, taskRunner);
		theScheduledInterval = scheduledInterval;
	}

	public void run()
	{
		if (theLogger.isInfoEnabled())
		{
			theLogger.info("Start detect task");
		}
		long beginTime = System.currentTimeMillis();
		super.run();
		long actualInterval = System.currentTimeMillis()-beginTime;
		// Example: a 20000 ms interval and an 8000 ms attempt leave 12000 ms, which is below
		// 15000, so the thread sleeps 15000 ms; a 60000 ms interval would leave 52000 ms and no
		// sleep follows.
		long remainingInterval = theScheduledInterval - actualInterval;
		if (theLogger.isInfoEnabled())
		{
			theLogger.info("Stopping detect task. CancelFlag: "+theCancelFlag+"  Scheduled - elapsed: "+remainingInterval+"ms");
		}
		if (!theCancelFlag && (remainingInterval<kMinimumExecutionInterval)) {
			if (theLogger.isInfoEnabled())
			{
				theLogger.info("Starting detect task sleep="+kMinimumExecutionInterval);
			}
			// An interrupt or any other exception ends the sleep early and is ignored.
			try {
				Thread.sleep(kMinimumExecutionInterval);
			} catch (Exception e) {
			}
			if (theLogger.isInfoEnabled())
			{
				theLogger.info("Stopping detect task sleep");
			}
		}
	}
	
	public void executeTask()
	{
		int currentMonitoringState = theTaskRunner.getMonitoringState();
		IDeviceIdentity deviceIdentity = null;
		// These defaults apply when detection returns null without throwing: the cause stays
		// unknown (0) and a later retry is allowed.
		Integer failureReasonValue = kReasonUnknown;
		boolean detectionIsRetryable = true;
		try
		{
			deviceIdentity = theTaskRunner.taskDetectDevice();
		}
		catch(DeviceDetectionException e)
		{
			detectionIsRetryable = e.isDetectionRetryable();
			failureReasonValue = e.getDetectionFailureCause();
		}


		if (deviceIdentity == null)
		{
			// Monitoring state 2 suppresses the detection callbacks
			if (2 != currentMonitoringState)
			{
				theTaskRunner.taskCommNotEstablished(theFirstFailureFlag, failureReasonValue);
				// Only the first failure report from this task carries true.
				theFirstFailureFlag = false;
				if (!detectionIsRetryable)
				{
					// Terminate further detection attempts
					cancel();
				}
			}
		}
		else
		{
			// Communication with the device has been established
			if (2 != currentMonitoringState)
			{
				theTaskRunner.taskCommEstablished(deviceIdentity);
				// Cancelling here ends detection. When the monitoring state is 2, neither branch
				// cancels, so attempts keep running on schedule.
				cancel();
			}
		}
	}
}
