package com.meldevo.interfaces;

import java.io.Serializable;
import java.util.Map;

/**
 * Settings of the MicroLink slave (m11.cfg component MicroLinkPowerSource, and the master dictionary).
 */
public interface IMicrolinkSlaveConfigData
{
    /**
     * The boxed Integer getters below may return null. getProtocolID always returns a value.
     */
    Map<String, Serializable> getMicrolinkUsageMap();

    int getProtocolID();

    String getPortName();

    Integer getLynxDspCommandedBypassModifierfromPS();

    Integer getDelayBetweenWriteAndRead();
}
