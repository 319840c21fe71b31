package com.meldevo.m11.components.MicroLinkPowerSource.DataModels.HelperClasses;

/**
 * States of a shutdown, compared by ordinal with IShutdownHandler.getShutdownStatus():
 * none, administrative (Shutdown Now) pending, event-driven pending, event-driven pending after an administrative one,
 * and in progress.
 */
public enum ShutdownState {
    /**
     * Declaration order is the ordinal order used in comparisons. Reordering or inserting
     * constants changes their results.
     */
    NO_SHUTDOWN,
    ADMIN_SD_PEND,
    EV_SD_PEND,
    EV_ADM_SD_PEND,
    SD_IN_PROGRESS
}
