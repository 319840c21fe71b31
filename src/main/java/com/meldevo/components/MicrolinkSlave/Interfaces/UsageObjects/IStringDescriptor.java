/*
 * Adds the encoding name and a factory that wraps raw bytes in usage data.
 */
package com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects;

/**
 * A fixed-size string.
 */
public interface IStringDescriptor extends IUsageDescriptor
{
    String getEncoding();

    IUsageData createUsageData(char[] dataArray);
}
