/*
 * Fills a battery error bitfield from two boolean UPS usages: bit 0 is set when the first reads
 * false and bit 2 when the second reads true. A non-boolean reply throws, so readData returns
 * null.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BatterySystemErrorTranslator extends BitFieldTranslator {

    private static final Logger theLogger = LogManager.getLogger(BatterySystemErrorTranslator.class);

    public BatterySystemErrorTranslator() {

    }

    @Override
    public void setULBits(IUsbUps device) throws Exception {

        theLogger.debug("Checking Battery Present");
        setBitFromBoolean(device, "0x84:0x02:0x85:0xD1", false, 0);

        theLogger.debug("Checking Battery Needs Replacement");
        setBitFromBoolean(device, "0x84:0x02:0x85:0x4B", true, 2);

    }

}
