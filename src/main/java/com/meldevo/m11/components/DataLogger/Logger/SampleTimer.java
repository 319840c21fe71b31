package com.meldevo.m11.components.DataLogger.Logger;

import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.ds.services.dataLoggingGroup.ExplicitSample;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Asks for a data log sample every sample rate milliseconds, by setting ExplicitSample on the
 * data source (the data bus routes it to the data logger).  While paused no sample is asked for.
 */
public class SampleTimer extends Thread {
    /**
     * Shared by all instances; only used to report a failed sample and the thread's end.
     */
    private static final Logger theLog4jLogger = LogManager.getLogger(SampleTimer.class);

    private IDataSource theDataSource;
    private int theSampleRate;
    private boolean theLoggingFlag;
    private boolean theResetFlag;

    public SampleTimer(IDataSource dataSource, int sampleRate, Boolean enableFlag) {
        theDataSource = dataSource;
        theSampleRate = sampleRate;
        // A null enable flag counts as disabled.
        theLoggingFlag = enableFlag != null && enableFlag.booleanValue();
        setDaemon(true);
    }

    /**
     * Starts the current sample period over.
     */
    public synchronized void reset() {
        theResetFlag = true;
        notifyAll();
    }

    /**
     * Changes the time between samples (milliseconds); the new period starts now.
     */
    public synchronized void setSampleRate(int sampleRate) {
        theSampleRate = sampleRate;
        reset();
    }

    public synchronized void pauseLogging() {
        theLoggingFlag = false;
    }

    public synchronized void resumeLogging() {
        theLoggingFlag = true;
        reset();
    }

    public void run() {
        try {
            while (true) {
                boolean takeSample;
                synchronized (this) {
                    // Each pass starts a full period from now, so a reset or rate change restarts
                    // the wait rather than shortening the current one.
                    long due = System.currentTimeMillis() + theSampleRate;
                    theResetFlag = false;
                    long left = due - System.currentTimeMillis();
                    // wait(0) would wait forever, so it is only called while time is left; the
                    // loop also absorbs spurious or unrelated wakeups.
                    while (left > 0 && !theResetFlag) {
                        wait(left);
                        left = due - System.currentTimeMillis();
                    }
                    // A reset wakes the wait but takes no sample; the flags are read under the
                    // lock.
                    takeSample = !theResetFlag && theLoggingFlag;
                }
                if (takeSample) {
                    try {
                        // Called outside the lock so a slow data source never blocks reset or
                        // pause callers; a failure is only logged so the timer keeps running.
                        theDataSource.set(ExplicitSample.kOid, null);
                    } catch (Exception e) {
                        theLog4jLogger.warn("sample failed: {}", e.toString());
                    }
                }
            }
        } catch (InterruptedException e) {
            theLog4jLogger.debug("SampleTimer stopped");
        }
    }
}
