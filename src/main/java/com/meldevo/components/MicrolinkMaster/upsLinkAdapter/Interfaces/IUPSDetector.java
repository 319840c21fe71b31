/*
 * Declares a detector that is started with an adapter power source and later stopped.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces;

public interface IUPSDetector
{
    void start(IAdapterPowerSource aPowerSource);

    void stop();
}
