/*
 * Adapts a simple-signaling UPS to the communicator interface by answering five fixed FQUID
 * queries and one write. The open, close, lock and unlock calls pass straight to an
 * ISimpleSignalingUPS that is fetched lazily in reset(), so reset must run before any other call,
 * or those calls hit a null field. A query for 02:04.0A reads the device state under lock and
 * caches it in theUpsState. The runtime-remaining and input-status answers are derived from that
 * cached value, so they reflect the most recent state query. An accepted turn-off write is
 * remembered, and the outlet-command query reports it.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SimpleSignalingPowerSource;

import com.meldevo.components.MicrolinkMaster.data.AbstractMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBinaryPointInteger;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceLockException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceOpenException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.InterruptException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.PowerSource.ISimpleSignalingUPS;
import com.meldevo.m11.components.PowerSource.SimpleSignalingUPSFactory;
import com.meldevo.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the UPS Communicator for UPSs that support Simple Signaling.
 */
public class SimpleSignalingUPSCommunicator implements IUPSCommunicator {

    private static final Logger theLogger = LogManager.getLogger(SimpleSignalingUPSCommunicator.class);

    /**
     * The command string handed to the device when a shared-UPS turn-off is carried out in
     * writeToDevice.
     */
    public static final String  kTurnOffCommand      = "TurnOff";
    
    /**
     * State codes as parsed from the device's reply string; theErrorState (-1) also stands for a
     * reply that could not be parsed as an integer.
     */
    private static final int theOnLineState = 1;
    private static final int theOnBatteryState = 2;
    private static final int theLowBatteryState = 5;
    private static final int theBatteryDischargedState = 6;
    private static final int theErrorState = -1;
    
    /**
     * Non-null only after writeToDevice accepted a turn-off with delay; each write resets it to
     * null first, and processOutletCommand answers only while it is set.
     */
    private char[] turnOffCommandResponse = null;
    /**
     * Compared with the integer converted from the write payload; only this value on 02:04.B5
     * triggers the turn-off path.
     */
    private static final int kTurnOffWithDelay = 16772;
    /**
     * The last state read by a 02:04.0A query; it starts as the error state and no other query
     * updates it.
     */
    private int theUpsState = theErrorState;
    /**
     * Runtime in seconds reported in every state except low battery, and also whenever the
     * shutdown data model is unavailable.
     */
    private static final String kDefaultRuntimeRemaining = "3781";
    /**
     * Cached answer of the shared-UPS check, read once through shareUPSPresent() and guarded by
     * the flag below.
     */
    private boolean theShareUpsPresent = false;
    private boolean theShareUpsCheckOnce = false;
    private boolean thePowerFailureConditionCheck = false;
    private int thePowerFailureConditionMaxCnt = 5;
    private int thePowerFailureConditionCnt = 0;
    

    /**
     * Stays null until reset() fetches it from the factory.
     */
    private ISimpleSignalingUPS          theSimpleSignalingUPS;

    public SimpleSignalingUPSCommunicator() {
        theLogger.entry();
        theLogger.exit();
    }

    /**
     * Fetches the device only while the field is null, so repeated resets keep the same instance.
     */
    public void reset() {
        theLogger.entry();
        if (theSimpleSignalingUPS == null) {
            theLogger.debug("Getting SimpleSignalingUPS instance from SimpleSignalingUPSFactory");
            theSimpleSignalingUPS = SimpleSignalingUPSFactory.INSTANCE.getSimpleSignalingUPS();
        }
        theLogger.exit();
    }

    @Override
    public void openDevice() throws DeviceOpenException {
        theLogger.entry();
        theSimpleSignalingUPS.openDevice();
        theLogger.exit();
    }

    @Override
    public void closeDevice() {
        theLogger.entry();
        theSimpleSignalingUPS.closeDevice();
        theLogger.exit();
    }

    @Override
    public void forceDeviceClosed() {
        theLogger.entry();
        // No separate forced path exists; this performs the ordinary close.
        closeDevice();
        theLogger.exit();
    }

    @Override
    public boolean isDeviceOpen() {
        theLogger.entry();
        boolean isOpen = theSimpleSignalingUPS.isDeviceOpen();
        theLogger.debug("Is Device Open: " + isOpen);
        return theLogger.exit(isOpen);
    }

    @Override
    public void lockDevice() throws DeviceClosedException, InterruptException {
        theLogger.entry();
        theSimpleSignalingUPS.lockDevice();
        theLogger.exit();
    }

    @Override
    public void unlockDevice() {
        theLogger.entry();
        theSimpleSignalingUPS.unlockDevice();
        theLogger.exit();
    }

    @Override
    public IMicroLinkDataType queryDevice(String theFQUID) throws DeviceClosedException, DeviceLockException, InvalidValueException,
            InvalidObjectIdException, CommunicationException {
        AbstractMicroLinkDataType aDataType = null;
        theLogger.entry(theFQUID);

        // Ids not listed here return null rather than throwing.
        switch (theFQUID) {
            case "02:04.0A":
                // The state is stored in the field before it is converted, because processUPSState
                // logs the field and the other query cases read it later.
                theUpsState = getUPSState(theFQUID);
                aDataType = processUPSState(theUpsState);
                break;
            case "02:04.05.31":
                aDataType = processLowRuntimeWarning(theFQUID);
                break;
            case "02:04.05.9F":
                aDataType = processRuntimeRemaining(theFQUID);
                break;
            case "02:04.B5":
                aDataType = processOutletCommand();
                break;
            case "02:04.06.16":
                aDataType = processInputStatus();
                break;
            default:
                theLogger.debug("FQUID: " + theFQUID + " - Not Supported [ Returning MicroLinkDataType = " + aDataType + " ]");
                break;
        }

        return theLogger.exit(aDataType);
    }

    private int getUPSState(String theFQUID) throws DeviceClosedException, DeviceLockException, InvalidValueException, InvalidObjectIdException,
            CommunicationException {
        theLogger.entry(theFQUID);
        // If the device reply is not numeric, parseInt below fails and the state becomes -1, which
        // processUPSState turns into DeviceClosedException.
        String result = "-1";
        int upsState = -1;

        try {
            // The lock is taken before the query; an interrupt while waiting is rethrown as
            // DeviceLockException so callers see one lock failure type.
            lockDevice();
        } catch (InterruptException e1) {
            theLogger.warn("Unable to Query Device for (" + theFQUID + ") - Interrupt Exception: " + e1.getMessage());
            throw new DeviceLockException(e1.getMessage());
        } catch (DeviceClosedException e2) {
            theLogger.warn("Unable to Query Device for (" + theFQUID + ") - Device Closed Exception: " + e2.getMessage());
            throw e2;
        }

        try {
            result = theSimpleSignalingUPS.queryDevice(theFQUID);
            theLogger.debug("UPS State = " + result);
        } catch (TimeoutException e) {
            theLogger.warn("Unable to Query UPS for (" + theFQUID + ") - lockDevice interrupted");
            throw new DeviceLockException(e.getMessage());
        } catch (DeviceLockException e) {
            theLogger.warn("Unable to Query UPS for (" + theFQUID + ") - Device Exception" + e.getMessage());
            throw e;
        } catch (DeviceClosedException e1) {
            theLogger.warn("Unable to Query UPS for (" + theFQUID + ") - Device Exception" + e1.getMessage());
            throw e1;
        } finally {
            // Unlocking in finally releases the lock on success and on every rethrown exception
            // once it has been acquired.
            unlockDevice();
        }

        try {
            // For example, a reply of "2" gives state 2, which is on battery.
            upsState = Integer.parseInt(result);
        } catch (NumberFormatException e) {
            theLogger.error("Error occurred parsing UPS State: " + e.getMessage());
            upsState = -1;
        }

        return theLogger.exit(upsState);
    }

    private MicroLinkBitfield processUPSState(int upsState) throws DeviceClosedException {
        theLogger.entry(upsState);
        MicroLinkBitfield value = null;

        try {
            // This is a two-byte bitfield with mask FFFF. States 1 and 6 set bit 1, and states 2
            // and 5 set bit 2, so a discharged battery is reported like on line. Any other code,
            // such as 3, returns the bitfield with no bit set.
            value = new MicroLinkBitfield(2, true);
            value.setMaskHex("FFFF");

            // convert integer to MicroLinkBitfield
            switch (upsState) {
                case theOnLineState:
                    theLogger.debug("Simple Signal - UPS State: On Line [" + theUpsState + "]");
                    value.setBit(1);
                    break;
                case theOnBatteryState:
                    theLogger.debug("Simple Signal - UPS State: On Battery [" + theUpsState + "]");
                    value.setBit(2);
                    break;
                case theLowBatteryState:
                    theLogger.warn("Received Low Battery warning from Simple Signaling UPS.");
                    theLogger.debug("Simple Signal - UPS State: Low Battery [" + theUpsState + "]");
                    value.setBit(2);
                    break;
                case theBatteryDischargedState:
                    theLogger.debug("Simple Signal - UPS State: Battery Discharged [" + theUpsState + "]");
                    value.setBit(1);
                    break;
                case theErrorState:
                    theLogger.debug("Simple Signal UPS State: Error State - Unable to Query Device");
                    throw new DeviceClosedException("Error Getting UPS State from UPS.");
            }
        } catch (DeviceClosedException e) {
            throw e;
        } catch (Exception e) {
            theLogger.error("UPS STATUS: MicroLinkBitfield manipulation occurred: " + e.getMessage());
            value = null;
        }

        return theLogger.exit(value);
    }

    private MicroLinkBinaryPointInteger processLowRuntimeWarning(String theFQUID) {
        theLogger.entry();
        MicroLinkBinaryPointInteger value = null;

        try {
            IOSShutdown dm = (IOSShutdown) DataModelRegistry.getDataModel(IOSShutdown.class);

            if (dm != null) {
                // The warning threshold is the configured shutdown duration plus 10 seconds; for
                // example, a duration of 120 gives 130. With no data model registered, the result
                // stays null.
                Integer response = dm.getTotalAppAndOSShutdownDuration() + 10;
                value = new MicroLinkBinaryPointInteger(2, false);
                value.setBinaryPointInformation(0, 0);
                value.setBPIFromDecimalString(response.toString());
                theLogger.debug("Fake Query for FQUID.LOW_RUNTIME_WARNING: FQUID = " + theFQUID + ". Returning " + response + " Seconds.");
            }
        } catch (Exception e) {
            theLogger.error("LOW RUNTIME WARNING: MicroLinkBinaryPointInteger manipulation occurred: " + e.getMessage());
            value = null;
        }

        return theLogger.exit(value);
    }

    private MicroLinkBinaryPointInteger processRuntimeRemaining(String theFQUID) {
        theLogger.entry();
        MicroLinkBinaryPointInteger value = null;
        String theRuntimeRemaining = kDefaultRuntimeRemaining;

        // On low battery, report just a little more than the configured shutdown duration.
        if (theUpsState == theLowBatteryState) {
            IOSShutdown dm = (IOSShutdown) DataModelRegistry.getDataModel(IOSShutdown.class);
            if (dm != null) {
                // For example, a duration of 120 gives "125". This is 5 seconds below the
                // low-runtime warning of 130, so the reported runtime falls under the warning
                // threshold.
                theRuntimeRemaining = (new Integer(dm.getTotalAppAndOSShutdownDuration() + 5)).toString();
            }
        }

        try {
            // The runtime is a four-byte unsigned value with no fractional part, while the
            // low-runtime warning uses two bytes.
            value = new MicroLinkBinaryPointInteger(4, false);
            value.setBinaryPointInformation(0, 0);
            value.setBPIFromDecimalString(theRuntimeRemaining);
            theLogger.debug("Fake Query for FQUID.RUNTIME_REMAINING: FQUID = " + theFQUID + ". Returning " + theRuntimeRemaining
                    + " Seconds [ theUpsState = " + theUpsState + " ].");
        } catch (Exception e) {
            theLogger.error("RUNTIME REMAINING: MicroLinkBinaryPointInteger manipulation occurred: " + e.getMessage());
            value = null;
        }

        return theLogger.exit(value);
    }

    private MicroLinkBitfield processOutletCommand() {
        theLogger.entry();
        MicroLinkBitfield value = null;
        if (turnOffCommandResponse != null) { // Only once a turn-off command has been accepted
            try {
                // A fixed pattern is returned: a two-byte bitfield with mask F1FF and bits 2, 7, 8
                // and 14 set. It does not depend on the payload that was stored.
                value = new MicroLinkBitfield(2, false);
                value.setMaskHex("F1FF");
                value.setBit(2);
                value.setBit(7);
                value.setBit(8);
                value.setBit(14);
                theLogger.debug("Generated OutletCommand Response: Turn Off with Delay [ " + kTurnOffWithDelay + " ].");
            } catch (Exception e) {
                theLogger.error("OUTLET COMMAND: MicroLinkBitfield manipulation occurred: " + e.getMessage());
                value = null;
            }
        }
        return theLogger.exit(value);
    }

    private MicroLinkBitfield processInputStatus() {
        theLogger.entry();
        MicroLinkBitfield value = null;

        try {
            // States 1 and 6 give bit 0 set, and states 2 and 5 give bit 0 cleared. The two
            // conditions cannot both hold. Any other state, including -1 before the first state
            // query, returns null.
            if (theUpsState == theOnLineState || theUpsState == theBatteryDischargedState) {
                value = new MicroLinkBitfield(2, true);
                value.setMaskHex("03FF");
                theLogger.debug("Convert UPS Status to Input Status: A/C Power Present [ On Line ]");
                value.setBit(0);
            }

            if (theUpsState == theOnBatteryState || theUpsState == theLowBatteryState) {
                value = new MicroLinkBitfield(2, true);
                value.setMaskHex("03FF");
                theLogger.debug("Convert UPS Status to Input Status: A/C Power NOT Present [ On Battery ]");
                value.clearBit(0);
            }
        } catch (Exception e) {
            theLogger.error("Input STATUS: MicroLinkBitfield manipulation occurred: " + e.getMessage());
            value = null;
        }

        return theLogger.exit(value);
    }

    @Override
    public void writeToDevice(String theFQUID, char[] theResponse) throws DeviceClosedException, DeviceLockException, InvalidValueException,
            InvalidObjectIdException, CommunicationException {
        theLogger.entry(theFQUID, theResponse);
        // Clear any previous command response.
        turnOffCommandResponse = null;

        // theValue is unboxed for the comparison below. Only the pair 02:04.B5 with 16772 acts;
        // every other write only logs and leaves the turn-off response cleared.
        Integer theValue = Utils.convertCharArrayToInteger(theResponse);
        if (theFQUID.equals("02:04.B5") && theValue == kTurnOffWithDelay) {
            // With a shared UPS the command is actually sent under the device lock; without one,
            // the turn-off is only recorded.
            if (shareUPSPresent()) {
                theLogger.info("Simple Signaling Share-UPS mode - UPS will be Commanded Off.");

                try {
                    theLogger.debug("Attempting to acquire lock for Simple Signaling UPS.");
                    // An interrupt while waiting for the lock becomes DeviceLockException, as in
                    // the query path.
                    lockDevice();
                } catch (InterruptException e1) {
                    theLogger.warn("DeviceTranslator.writeToDevice(" + theFQUID + ") - Interrupt Exception");
                    throw new DeviceLockException(e1.getMessage());
                } catch (DeviceClosedException e2) {
                    theLogger.warn("Unable to Write To Device for (" + theFQUID + ") - Device Closed Exception");
                    throw e2;
                }

                try {
                    theLogger.info("Sending 'Turn Off' command to UPS ...");
                    theSimpleSignalingUPS.writeToDevice(SimpleSignalingUPSCommunicator.kTurnOffCommand);
                    // The payload is copied only after the write returns, so a failed write leaves
                    // the response null and the outlet query keeps returning null.
                    turnOffCommandResponse = theResponse.clone();
                    theLogger.info("Sending 'Turn Off' command to UPS ... Success: UPS Commanded to 'Turn Off'");
                } catch (DeviceLockException e1) {
                    theLogger.warn("Error Occurred writing to UPS: " + e1.getMessage());
                    throw e1;
                } catch (DeviceClosedException e2) {
                    theLogger.warn("Error Occurred writing to UPS: " + e2.getMessage());
                    throw e2;
                } finally {
                    theLogger.debug("Releasing lock for Simple Signaling UPS.");
                    // The lock is released whether or not the turn-off write succeeded.
                    unlockDevice();
                }
            } else {
                theLogger.info("Simple Signaling mode (Share-UPS NOT Connected) - UPS will NOT be 'Turned Off'.");
                // The payload is recorded even though nothing is sent to the device, so the
                // outlet-command query still reports a turn-off with delay.
                turnOffCommandResponse = theResponse;
            }
        } else {
            theLogger.debug("FQUID: '" + theFQUID + "', Microlink Value: " + theValue + "' - Not Supported");
        }

        theLogger.exit();
    }

    private boolean shareUPSPresent() {
        // The data model is read on the first call only. If it was missing then, the flag stays
        // false for the life of this object, because the guard is set either way.
        if (theShareUpsCheckOnce == false) {
            IPCBESettings dm = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);

            if (dm != null) {
                theShareUpsPresent = dm.isShareUPSPresent();
                theLogger.info("Connected to a Share-UPS or Interface Expander Card: " + theShareUpsPresent);
            } else {
                theLogger.error("Could not retrieve PCBESettings DM, unable to retrieve PCBESettings.isShareUPSPresent() value. ");
            }
            theShareUpsCheckOnce = true;
        }

        return theShareUpsPresent;
    }

    @Override
    public Integer[] queryRange(String fquid) throws DeviceClosedException, DeviceLockException {
        theLogger.entry(fquid);
        // Range queries are not answered for any FQUID; callers always receive null.
        theLogger.debug("Simple Signaling: queryRange(" + fquid + ") - Not Supported - Returning null");
        return theLogger.exit((Integer[]) null);
    }
}
