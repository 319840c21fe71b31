package com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects;

/**
 * Range of an enumeration.
 */
public interface IEnumRange
{
    /**
     * A negative start makes MicroLinkEnumerationDescriptor report signed.
     */
    int getStartIndex();

    int getEndIndex();

    String getDescription();
}
