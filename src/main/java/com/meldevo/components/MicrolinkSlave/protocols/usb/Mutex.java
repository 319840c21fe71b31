package com.meldevo.components.MicrolinkSlave.protocols.usb;

import java.util.concurrent.Semaphore;

/**
 * A lock that any thread may release (lockDevice/unlockDevice).
 */
public class Mutex
{
    /**
     * One permit, so the lock is not reentrant and any thread may release it.
     */
    private final Semaphore theSemaphore = new Semaphore(1);

    public void lock()
    {
        theSemaphore.acquireUninterruptibly();
    }

    public void unlock()
    {
        theSemaphore.release();
    }
}
