/*
 * Reads the input frequency through FloatTranslator.readData and retries with a second usage when
 * the first read yields null.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

// The input frequency is read from the 0x1A location first.
// If nothing is found there, the 0x1C location is tried.
public class InputFrequencyTranslator extends FloatTranslator {

    public InputFrequencyTranslator(String fqun) {
        super(fqun);
    }

    @Override
    public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException, UnsupportedUsageException {
        
        // Each call overwrites theUSBUsage, so the usage from construction is not used here, and
        // after a fallback the field keeps the second usage until the next call resets it.
        theUSBUsage = "0x84:0x1A:0x84:0x32";

        IMicroLinkDataType uLFrequency = super.readData(ups);
   
        // The parent returns null for a non-Integer reading or an encoding failure, and either
        // triggers the retry; thrown exceptions such as DeviceClosedException propagate with no
        // retry.
        if(uLFrequency == null) {
            theUSBUsage = "0x84:0x1C:0x84:0x32";
            uLFrequency = super.readData(ups);
        }
        
        return uLFrequency;
    }
    
}
