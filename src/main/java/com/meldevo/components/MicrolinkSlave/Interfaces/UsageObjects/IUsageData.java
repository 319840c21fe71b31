package com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects;

import com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException;
import com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException;
import com.meldevo.lib.microlink.SlaveEngine;
import com.meldevo.lib.microlink.Usage;

/**
 * A usage value, read from the device or to be written to it.
 */
public interface IUsageData
{
    /**
     * The results are boxed so that null can mean the value has no such form; MicroLinkUsageData
     * returns null by default.
     */
    Long toLong();

    Integer toInteger();

    Float toFloat();

    Double toDouble();

    /**
     * Writes go to the given usage over the given link, and a failure raises one of the two
     * exceptions.
     */
    void writeMicroLinkData(Usage destUsage, SlaveEngine slaveEngine) throws MicroLinkWriteException, InvalidValueException;
}
