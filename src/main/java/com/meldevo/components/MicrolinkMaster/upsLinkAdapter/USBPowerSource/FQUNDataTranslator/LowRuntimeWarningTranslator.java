/*
 * Wraps the allowed-values read of the low-runtime warning with one special case. When the UPS
 * status data model reports the power-fail state and one fixed UPS usage reads the Integer 10, a
 * synthesized value is returned instead of the UPS's. That value is the OS shutdown model's total
 * app-and-OS shutdown duration plus 10, encoded as an unsigned MicroLinkBinaryPointInteger of size
 * 2. In every other case, including an absent status model, the inherited read runs.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBinaryPointInteger;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LowRuntimeWarningTranslator extends AllowedValuesTranslator {

    private static final Logger theLogger = LogManager.getLogger(LowRuntimeWarningTranslator.class);
    
    public LowRuntimeWarningTranslator(String fqun) {
        super(fqun);
    }

    @Override
    public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException, UnsupportedUsageException {
        theLogger.entry(theUSBUsage);

        // A null status model skips the special case entirely; the extra usage is then not read at
        // all.
        IUPSStatus upsStatus = DataModelRegistry.getDataModel(IUPSStatus.class);

        if(null != upsStatus) {
        
            Object dataFromUPS = ups.get("0x84:0x1A:0xFF86:0x52", 1);

            theLogger.debug("Raw data from UPS for 0x84:0x1A:0xFF86:0x52: " + dataFromUPS);

            // Both conditions are required: a reading of 10 outside the power-fail state, or that
            // state with any other reading, falls through to the normal read.
            if (upsStatus.getAgentHsmStatus().equals("UPS_POWER_FAIL_STATE") && (dataFromUPS instanceof Integer)
                    && (((Integer) dataFromUPS).intValue() == 10)) {

                theLogger.info("Detected PowerChute Agent in a Simple Signalling Configuration and IE Card/Share-UPS has instructed UPS/PowerChute Agent to Shutdown.");
                // A null from fakeLowRuntimeWarning, when the OSShutdown model is absent or
                // encoding fails, is returned as is; the inherited read is not tried.
                return fakeLowRuntimeWarning();
            }
        }

        return super.readData(ups);
    }

    private MicroLinkBinaryPointInteger fakeLowRuntimeWarning() {

        theLogger.entry();
        MicroLinkBinaryPointInteger uLBPI = null;

        try {
            IOSShutdown osShutDown = DataModelRegistry.getDataModel(IOSShutdown.class);

            if (null != osShutDown) {

                //Force a LOW_RUNTIME_WARNING event to be triggered by adding 10 seconds to the OSShutdown timer.
                Integer lowRuntimeWarningCapacity = osShutDown.getTotalAppAndOSShutdownDuration() + 10;

                uLBPI = new MicroLinkBinaryPointInteger(2, false);
                uLBPI.setBinaryPointInformation(0, 0);
                uLBPI.setBPIFromDecimalString(lowRuntimeWarningCapacity.toString());

                theLogger.debug("Faking FQUID.LOW_RUNTIME_WARNING: " + "FQUID = 02:04.05.31. Returning " +
                        lowRuntimeWarningCapacity + " Seconds.");
            }

        } catch (Exception e) {
            theLogger.error("LOW RUNTIME WARNING: MicroLinkBinaryPointInteger manipulation occurred: " + e.getMessage());
            uLBPI = null;
        }

        // Log4j's exit returns its argument, so the cast hands back the same uLBPI after logging
        // it.
        return (MicroLinkBinaryPointInteger) theLogger.exit(uLBPI);
    }

}
