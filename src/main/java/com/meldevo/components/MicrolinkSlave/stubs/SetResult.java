/*
 * One-shot hand-off of a boolean between threads. One thread calls setSuccessful, while another
 * blocks in wasSuccessful until that happens. Both synchronize on the instance, and the notifyAll
 * wakes the waiter.
 */
package com.meldevo.components.MicrolinkSlave.stubs;

import com.meldevo.components.MicrolinkSlave.Exceptions.CommunicationException;

/**
 * A result that another thread delivers: wasSuccessful() waits for setSuccessful().
 */
public class SetResult
{
    private static final long kTimeout = 30000L;

    /**
     * Tells "no result yet" apart from a false result. Once set it stays set, so later waits
     * return at once.
     */
    private boolean theDone = false;
    private boolean theSuccess = false;

    public synchronized void setSuccessful(boolean success)
    {
        theSuccess = success;
        theDone = true;
        notifyAll();
    }

    /**
     * @throws CommunicationException if no result came within 30 s
     */
    public synchronized boolean wasSuccessful() throws CommunicationException
    {
        long end = System.currentTimeMillis() + kTimeout;
        while (!theDone)
        {
            // The time left is recomputed after each wake, so spurious or repeated wakeups cannot
            // stretch the total wait past the deadline.
            long left = end - System.currentTimeMillis();
            if (left <= 0)
            {
                throw new CommunicationException("no result");
            }
            try
            {
                wait(left);
            }
            catch (InterruptedException e)
            {
                // Interruption is reported the same way as a time-out, through
                // CommunicationException.
                throw new CommunicationException("interrupted");
            }
        }
        return theSuccess;
    }
}
