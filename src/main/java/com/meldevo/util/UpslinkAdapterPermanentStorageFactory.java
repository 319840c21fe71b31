package com.meldevo.util;

import com.meldevo.m11.arch.storage.IPermanentStorage;

/**
 * Hands the application's permanent storage to the UPS-Link adapter translators.
 */
public enum UpslinkAdapterPermanentStorageFactory
{
    INSTANCE;

    /**
     * volatile so a storage set on one thread is seen by readers on others; null until set.
     */
    private volatile IPermanentStorage thePermanentStorage;

    public void setPermanentStorage(IPermanentStorage aPermanentStorage)
    {
        thePermanentStorage = aPermanentStorage;
    }

    public IPermanentStorage get()
    {
        return thePermanentStorage;
    }
}
