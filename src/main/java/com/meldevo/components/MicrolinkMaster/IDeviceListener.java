package com.meldevo.components.MicrolinkMaster;

/**
 * Told by a power source when its UPS has been detected.
 */
public interface IDeviceListener
{
    /**
     * Carries no data; the listener must fetch details such as the series from the power source
     * itself.
     */
    void deviceDetected();
}
