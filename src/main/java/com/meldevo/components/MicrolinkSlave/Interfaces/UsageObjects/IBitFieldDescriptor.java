package com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects;

import java.util.List;

/**
 * A bitfield (big-endian), with the names of its bits and the mask of the supported bits.
 */
public interface IBitFieldDescriptor extends IUsageDescriptor
{
    boolean getExclusiveFlag();

    @SuppressWarnings("rawtypes")
    List getValueList();

    /**
     * Bit n is set in the mask when bit n is supported; for example, 0x6 covers bits 1 and 2.
     */
    long getMask();

    IUsageData createUsageData(char[] dataArray);
}
