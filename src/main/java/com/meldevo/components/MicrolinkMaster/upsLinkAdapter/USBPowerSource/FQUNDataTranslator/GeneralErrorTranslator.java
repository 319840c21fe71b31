/*
 * Fills the fault bitfield from the single usage in theUSBUsage, mapping it to bit 0 through the
 * inherited setBitFromBoolean.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FQUN data translator class for the general UPS fault status.
 * 
 */
public class GeneralErrorTranslator extends BitFieldTranslator {

    private static final Logger theLogger = LogManager.getLogger(GeneralErrorTranslator.class);
    
    public GeneralErrorTranslator(String fqun) {
        super(fqun);
        theLogger.entry();
    }

    @Override
    public void setULBits(IUsbUps ups) throws Exception {
        theLogger.entry(theUSBUsage);
        
        theLogger.debug("Checking Site Wiring");
        // Bit 0 is the only bit this override touches; the usage read is theUSBUsage, whatever the
        // log message above names.
        setBitFromBoolean(ups, theUSBUsage, true, 0);
    }
}
