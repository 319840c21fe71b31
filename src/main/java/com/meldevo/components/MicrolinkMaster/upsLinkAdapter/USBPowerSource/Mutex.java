package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource;

import java.util.concurrent.Semaphore;

/**
 * A lock that one thread may take and another may release.
 */
public class Mutex
{
    /**
     * One permit means at most one holder at a time. Unlike ReentrantLock, a Semaphore lets a
     * thread other than the holder release it.
     */
    private final Semaphore theSemaphore = new Semaphore(1);

    public void lock()
    {
        // An interrupt does not end the wait; a blocked thread keeps waiting until the permit
        // comes back.
        theSemaphore.acquireUninterruptibly();
    }

    public void unlock()
    {
        // Releasing only when no permit is free keeps the count at one or less. An extra unlock is
        // therefore a no-op and cannot let two threads in at once.
        if (theSemaphore.availablePermits() == 0)
        {
            theSemaphore.release();
        }
    }
}
