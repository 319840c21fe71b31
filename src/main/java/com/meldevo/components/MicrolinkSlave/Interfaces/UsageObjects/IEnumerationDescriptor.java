package com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects;

import java.util.List;

/**
 * An enumeration with its named values and its range.
 */
public interface IEnumerationDescriptor extends IUsageDescriptor
{
    IEnumRange getEnumRange();

    @SuppressWarnings("rawtypes")
    List getValueList();

    /**
     * MicroLinkEnumerationDescriptor derives this from a negative range start.
     */
    boolean getSignedFlag();

    IUsageData createUsageData(char[] dataArray);
}
