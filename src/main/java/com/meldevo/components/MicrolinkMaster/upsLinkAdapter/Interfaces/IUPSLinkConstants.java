package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces;

/**
 * Values the UPS reports for a countdown that is not running.
 */
public interface IUPSLinkConstants
{
    /**
     * These are Integer objects, so compare values with equals().
     */
    Integer COUNTDOWN_NOT_IN_PROGRESS = -1;
    Integer STAY_OFF_NOT_IN_PROGRESS = -1;
}
