package com.meldevo.datamodel;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.ds.services.picard.ShutdownNow;

public interface IShutdownHandler {

    ShutdownNow getShutdownNow();

    /** @return the ordinal of the current ShutdownState. */
    int getShutdownStatus();

    /**
     * Failures are DataModelException. Catch the subclass OutletDelayException first to tell a
     * refusal caused by outlet delays apart.
     */
    void handleShutdownNowSet( ShutdownNow aShutdownNow ) throws DataModelException;

    void handleCancelShutdownNowSet();

    /** Shut down because the event with this OID happened. */
    void eventdrivenShutdown( ObjectId aTriggerId );
}
