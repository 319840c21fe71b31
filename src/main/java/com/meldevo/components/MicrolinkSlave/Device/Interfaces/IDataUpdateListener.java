package com.meldevo.components.MicrolinkSlave.Device.Interfaces;

import java.util.List;

/**
 * Told every second the values of the usages (FQUNs) it monitors, with their previous values (Long for numbers and
 * bitfields, String for strings).
 */
public interface IDataUpdateListener
{
    void dataUpdate(String aDeviceID, String anUsage, Object aValue, Object anOriginalValue);

    /**
     * These FQUNs decide which usages are passed to dataUpdate.
     */
    List<String> getUsagesToBeMonitored();

    void setIsLynxDSP(boolean isLynxDSP);
}
