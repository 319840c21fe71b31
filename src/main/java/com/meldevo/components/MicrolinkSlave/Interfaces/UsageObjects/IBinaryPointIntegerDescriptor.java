/*
 * Fixed-point usage: sign, binary point location, units, display decimal point location, minimum
 * and maximum, plus a factory for usage data from raw bytes.
 */
package com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects;

/**
 * A binary-point integer: big-endian integer / 2^binPointLocation.
 */
public interface IBinaryPointIntegerDescriptor extends IUsageDescriptor
{
    boolean getSignedFlag();

    int getBinPointLocation();

    String getUnits();

    int getDisplayDecPointLocation();

    double getMin();

    double getMax();

    IUsageData createUsageData(char[] dataArray);
}
