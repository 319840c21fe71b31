package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InputStatusTranslator extends BitFieldTranslator {

    private static final Logger theLogger = LogManager.getLogger(InputStatusTranslator.class);

    private static final float kStateReturnOffset = 4.0f;
    
    /**
     * These flags keep their values between calls. This state is what lets the limits below apply
     * hysteresis.
     */
    public boolean trim = false;
    public boolean boost = false;
        
    public InputStatusTranslator(String fqun) {
        super(fqun);
    }

    @Override
    public void setULBits(IUsbUps ups) throws Exception {
        theLogger.entry(theUSBUsage);
    
            
        Object data = ups.get(theUSBUsage, 2);
        theLogger.debug("Result from UPS for ACPresent: "+data);
        
        // The value must be a Boolean; anything else throws out of setULBits. Bit 0 is set when
        // true and bit 4 when false.
        if ((Boolean)data) {
            theLogger.debug("Setting uL bit 0");
            uLBitfield.setBit(0);
        }
        else {
            theLogger.debug("Setting uL bit 4");
            uLBitfield.setBit(4);
        }

        Object acVoltage = ups.get("0x84:0x1A:0x84:0x30",1);
        Object acVoltageSecondary = ups.get("0x84:0x1C:0x84:0x30",1);
        Object highTransfer = ups.get("0x84:0x1C:0x84:0x54",1);
        Object lowTransfer = ups.get("0x84:0x1C:0x84:0x53",1);
        
        // If any of the four readings is missing, bits 5 and 6 keep their previous values.
        if(null == acVoltage || null == acVoltageSecondary || null == highTransfer || null == lowTransfer) {
            return;
        }
        
        // The voltages arrive in tenths of a volt, so 1200 becomes 120.0 V. The transfer limits
        // are used as read. The 0x1C voltage is passed in as the nominal voltage.
        updateTrimBoost(((float)((Integer)acVoltage))/10, ((float)((Integer)acVoltageSecondary))/10, ((Integer)highTransfer).intValue(), ((Integer)lowTransfer).intValue());
        
        if (boost) {
            uLBitfield.setBit(5);
        } else {
            uLBitfield.clearBit(5);
        }
        
        if (trim) {
            uLBitfield.setBit(6);
        } else {
            uLBitfield.clearBit(6);
        }
        
        
    }
    
    
    /**
     * Example with low 106, high 127 and offset 4: trim sets at 127 V and clears at 123 V or
     * below. Boost sets at 106 V and clears at 110 V or above. Between those points each flag
     * keeps its last value.
     */
    public void updateTrimBoost(float lineVoltage, float nominalVoltage, float highTransfer, float lowTransfer) {
        // boost: set if the line voltage is at or below the low transfer voltage.
        // trim:  set if the line voltage is at or above the high transfer voltage.

        // Only evaluate when the nominal voltage lies between the low and high transfer voltages
        if(nominalVoltage < lowTransfer || nominalVoltage > highTransfer){ 
            return;
        }
        
        // A line voltage below 10 V is not detectable; clear both flags
          if (lineVoltage < 10.0f) {
            boost = trim = false;
			return;
        } 

        // Flags are cleared again only once the voltage has moved kStateReturnOffset back inside the limits
        if (lineVoltage >= highTransfer) {
            trim = true;
        }

        if (lineVoltage <= highTransfer - kStateReturnOffset) {
            trim = false;
        }

        if (lineVoltage <= lowTransfer) {
            boost = true;
        }

        if (lineVoltage >= lowTransfer + kStateReturnOffset) {
            boost = false;
        }
    	
    }
}
