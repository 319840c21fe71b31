/*
 * Turns two command IDs into UPS writes. Each call first checks the battery system's runtime
 * calibration status and, when either tested bit is set, sends writes to cancel it; their outcome
 * does not affect the return value. Turn-off-with-delay is then a single write.
 * Shutdown-with-delay either writes a turn-on countdown and the UPS's own turn-off delay, or
 * writes a stay-off delay kept in permanent storage, depending on whether the UPS reports itself
 * controllable. Any other ID is logged and returns false.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IBatterySystem;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.UpslinkAdapterPermanentStorageFactory;
import com.meldevo.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutletCommandTranslator extends CommandTranslator {

    private static final Logger theLogger = LogManager.getLogger(OutletCommandTranslator.class);

    private static final String STAY_OFF_DELAY_KEY = "UPSLinkStayOffDelay";

    // Seconds added to the turn-off delay to get the turn-on countdown
    private static final int FORCE_MINIMUM_RETURN_CHARGE = 4;
    
    /**
     * Fetched from UpslinkAdapterPermanentStorageFactory on the first non-controllable shutdown
     * and reused by later calls on the same instance.
     */
    private IPermanentStorage thePermanentStorage = null;

    // Command ID values
    private static final int TURN_OFF_WITH_DELAY = 0x1184; // 4484
    private static final int SHUTDOWN_WITH_DELAY = 0x11C8; // 4552

    private static final String TURN_OFF_COMMAND = "0";

    @Override
    public boolean translateAndWrite(IUsbUps ups, Integer commandID) throws Exception {

        boolean isSuccess = false;
        

                // Cancel any ongoing runtime calibration test
                IBatterySystem batterySystem = DataModelRegistry.getDataModel(IBatterySystem.class);
                 if(batterySystem != null){
                     int rtcStatusBFValue = batterySystem.getRunTimeCalibrationStatusBFValue();
                     theLogger.debug("rtcStatus: " + rtcStatusBFValue);
                     boolean rtcStarted = Utils.isBitSet(rtcStatusBFValue, 1);
                     boolean rtcRunning = Utils.isBitSet(rtcStatusBFValue, 2);
                     // Bits 1 and 2 of the status value are tested; either one starts the cancel
                     // sequence.
                     if (rtcStarted || rtcRunning)
                     {
                         theLogger.debug("Cancelling ongoing RTC");
                         
                         isSuccess = ups.set("0x84:0x12:0x84:0x58", String.valueOf(0), 1);
                         theLogger.trace("cancel - no test command result: "+isSuccess);
                         // The second write, with value 3, goes out only when the first, with
                         // value 0, succeeds.
                         if(isSuccess)
                         {
                             isSuccess = ups.set("0x84:0x12:0x84:0x58", String.valueOf(3), 1);
                             theLogger.trace("cancel - abort test command result: "+isSuccess);
                         }                     
                     }
                 }                

        // Reset so the cancel writes' results cannot leak into the return value; a skipped or
        // failed command reports false even when the cancellation succeeded.
        isSuccess = false;
        switch (commandID) {

            case TURN_OFF_WITH_DELAY:
                theLogger.debug("Turn off delay required, issuing command to 0x84:0x1C:0x84:0x57");
                // Writes the fixed string "0" to this usage; no delay value is read from the UPS
                // for this command.
                isSuccess = ups.set("0x84:0x1C:0x84:0x57", "0", 1);
                break;

            case SHUTDOWN_WITH_DELAY:

                //FQUN [0x84:0x02:0x85:0x45] = UPS Controllable
                //FQUN [0x84:0x1C:0xFF86:0x76] = Turn-Off Delay

                Integer turnOffDelaySetting = 0;

                Object upsResponse = ups.get("0x84:0x02:0x85:0x45", 2);

                theLogger.debug("Raw data from UPS for 0x84:0x02:0x85:0x45: " + upsResponse);

                if (upsResponse instanceof Boolean) {
                    boolean upsControllable = ((Boolean) upsResponse).booleanValue();
                    if (upsControllable == true) {
                        // The result is cast to Integer; a null skips both writes below and the
                        // method returns false.
                        turnOffDelaySetting = (Integer) ups.get("0x84:0x1C:0xFF86:0x76", 1);
                        if (null != turnOffDelaySetting) {
                            // Worked example: a turn-off delay of 90 gives a turn-on countdown of
                            // 94.
                            Integer turnOnCommand = turnOffDelaySetting + FORCE_MINIMUM_RETURN_CHARGE;
                            theLogger.debug("turnOffDelaySetting: " + turnOffDelaySetting + ", turnOnCountdown: "+turnOnCommand);
                            // The turn-on countdown is written first and the turn-off delay only
                            // if that write succeeds; the second write's result is what gets
                            // returned.
                            if (ups.set("0x84:0x1C:0x84:0x56", turnOnCommand.toString(), 1)) {
                                isSuccess = ups.set("0x84:0x1C:0x84:0x57", turnOffDelaySetting.toString(), 1);
                            }
                        }
                    } else {

                        if (null == thePermanentStorage) {
                            theLogger.info("Getting permanent storage");
                            thePermanentStorage = UpslinkAdapterPermanentStorageFactory.INSTANCE.get();
                        }

                        // The value stored under STAY_OFF_DELAY_KEY for this component is cast to
                        // Integer and sent unchanged as a decimal string.
                        Integer staoffDelay = (Integer) thePermanentStorage.readData(
                            MICROLINKPOWERSOURCE_COMPONENT_ID, STAY_OFF_DELAY_KEY);

                        theLogger.debug("Retrieved Stay Off Delay from permanent storage: " + staoffDelay + ", issuing command to 0x84:0x1C:0x84:0x55");
                        isSuccess = ups.set("0x84:0x1C:0x84:0x55", staoffDelay.toString(), 1);
                    }

                } else {
                    // A non-Boolean reading, null included, writes nothing and leaves the result
                    // false.
                    theLogger.error("Unexpected response type from UPS");
                }
                break;

            default:
                theLogger.warn("Unsupported command: " + commandID);
                break;
        }

        theLogger.trace("isSuccess: " + isSuccess);
        return isSuccess;
    }
}
