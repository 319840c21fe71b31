/*
 * Extends the public data cache with FQUN-keyed usage values and access masks, plus the
 * communication state, the Lynx DSP flag and the device's series ID and data version.
 * MicroLinkSlaveComponent.updateData reads the Lynx DSP flag from it.
 */
package com.meldevo.components.MicrolinkSlave.Interfaces;

import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;

/**
 * The MicroLink data cache, keyed by FQUN.
 */
public interface IMicroLinkUpdatablePublicDataCache extends IPublicDataCache
{
    void setValue(String fqun, IUsageData usageData);

    IUsageData getValue(String fqun);

    void setAccessMask(String fqun, Integer accessMask);

    Integer getAccessMask(String fqun);

    void setCommStateValue(IReasonStateValue commStateValue);

    IReasonStateValue getCommStateValue();

    boolean isLynxDSP();

    void setIsLynxDSP(boolean isLynxDSP);

    int getMicrolinkSeriesID();

    void setMicrolinkSeriesID(int seriesID);

    int getMicrolinkSeriesDataVersion();

    void setMicrolinkSeriesDataVersion(int seriesDataVersion);
}
