/*
 * Maps one integer usage to a bitfield by treating the UPS value as the number of the bit to set,
 * and writes back the bit position taken from the MicroLink data.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BatteryTestIntervalTranslator extends BitFieldTranslator {

    private static final Logger theLogger = LogManager.getLogger(BatteryTestIntervalTranslator.class);

    public BatteryTestIntervalTranslator(String theUSBUsage) {
        this.theUSBUsage = theUSBUsage;
    }

    @Override
    public void setULBits(IUsbUps device) throws Exception {
        theLogger.entry(theUSBUsage);
        Object ret = device.get(theUSBUsage, 1);
        theLogger.debug("Raw data from UPS for " + theUSBUsage + ": " + ret);

        // A reply that is not an Integer throws here, and readData then returns null.
        uLBitfield.setBit((Integer) ret);
    }

    @Override
    public boolean writeData(IUsbUps ups, char[] charData) {

        theLogger.entry(theUSBUsage);

        Integer uLValue = Utils.convertCharArrayToBitPosition(charData);

        theLogger.debug("Value after conversion: " + uLValue);

        // No write is attempted when the data cannot be converted.
        if (uLValue == null) {
            return false;
        }

        return ups.set(theUSBUsage, uLValue.toString(), 1);
    }

}
