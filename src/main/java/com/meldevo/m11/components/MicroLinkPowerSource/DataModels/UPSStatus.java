/*
 * Reports UPS status by combining the agent state machine's current state with bitfield values
 * read by XPath from the data model. getTopPriorityStatus and getTopPriorityCondition turn the
 * first entry of getStateVector or getConditionVector into a "DeviceState."-prefixed key. These
 * methods, and the communication methods, all derive from getAgentHsmStatus and
 * isInAgentHsmStatus, which fetch the state machine lazily and cache it. The priority,
 * communication and vector methods are synchronized on the instance, so those calls do not
 * interleave. Most lookup failures are logged and replaced by a default value instead of being
 * thrown.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IBatterySystem;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.m11.application.PCBE_M11ComponentManager;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.util.Utils;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UPSStatus extends AbstractXPathDataModel implements IUPSStatus {

    private static Logger logger = LogManager.getLogger(UPSStatus.class);

    // Values must correspond to the UPS md definition
    private static final String kDeviceStateKeyprefix = "DeviceState.";
    /**
     * Numeric codes appended to "DeviceState." to form status keys; for example, kLowBattery gives
     * "DeviceState.5". getConditionVector also adds the bare codes 3, 4, 7, 8 and 15.
     */
    private static final int kNoState = 0;
    private static final int kOnLine = 1;
    private static final int kOnBattery = 2;
    private static final int kLowBattery = 5;
    private static final int kBatteryDischarged = 6;
    private static final int kCalibrating = 9;
    private static final int kSelfTest = 10;
    private static final int kBypassPowerSupplyFault = 11;
    private static final int kInverterFault = 12;
    private static final int kIsolationUnitFanFailure = 13;
    private static final int kMainRelayFault = 14;
    private static final int kElectronicUnitFanFailure = 16;
    private static final int kBypassRelayFault = 17;
    private static final int kBatteryChargerFault = 18;
    private static final int kBypassFault = 19;
    private static final int kBypassMaintenance = 20;
    private static final int kBypassSoftware = 21;
    private static final int kInitializing = 22;
    private static final int kUnknown = 23;
    private static final int kInternalFault = 24;
    private static final int kFailureBypass = 25;
    private static final int kGeneralBypass = 26;

    private static final int kFanOvertemperature = 27;

    /**
     * Has the same value as kDeviceStateKeyprefix and serves as the prefix for the three special
     * status keys below.
     */
    public static final String kKeyDeviceStatus = "DeviceState.";
    public static final String kNoCondition = "DeviceState.NoCondition";
    public static final String kKeyDeviceStatusUPSCommsLost = kKeyDeviceStatus + "UPSCommsLost";
    public static final String kKeyDeviceStatusUPSOff = kKeyDeviceStatus + "UPSOff";
    public static final String kKeyDeviceStatusHighEfficiency = kKeyDeviceStatus + "HighEfficiency";

    /**
     * Filled on the first call to getAgentHsmStatus or isInAgentHsmStatus that finds a state
     * machine; once it is set, it is never fetched again.
     */
    private IAgentHsm theAgentHSM = null;                       // used to get state machine info

    public UPSStatus() {
        super(PCBE_M11ComponentManager.getInstance().getMicrolinkSlaveComponent());
        if (M11Debug.Development) logger.debug("Creating UPSStatus DM");
    }


    /**
     * Get the current state of the state machine
     *
     * @return The current state of the state machine
     */
    public String getAgentHsmStatus() {
        // If there is no state machine, the empty string is returned, so getStateVector matches
        // none of its states and falls back to kUnknown.
        String status = "";

        if (theAgentHSM == null) {
            theAgentHSM = PCBE_M11ComponentManager.getInstance().getAgentHsm();
        }

        if (theAgentHSM != null) {
            status = theAgentHSM.getHsmState();
        } // endif there is an AgentHSM set
        else {
            logger.info("getAgentHsmStatus() - could not retrieve the UPS state.");
        } // endif could not retrieve the AgentHSM

        return status;
    }

    /**
     * Returns false when state is null or no state machine is available. getStateVector uses this
     * isIn check for the power-fail and online states, but uses exact string equality on
     * getHsmState for every other state.
     */
    public boolean isInAgentHsmStatus(String state) {
        boolean isIn = false;

        if (theAgentHSM == null) {
            theAgentHSM = PCBE_M11ComponentManager.getInstance().getAgentHsm();
        }

        if (theAgentHSM != null && state != null) {
            isIn = theAgentHSM.isIn(state);
        } // endif there is an AgentHSM set
        else {
            // The same message is logged when the state argument is null, even if a state machine
            // exists.
            logger.info("getAgentHsmStatus() - could not retrieve the UPS state.");
        } // endif could not retrieve the AgentHSM or no state given

        return isIn;
    }


    // *************************************************************************
    // * This method decides which is the top priority status
    // *************************************************************************

    /**
     * Return the status with the highest priority
     *
     * @return The highest priority status
     */
    public synchronized String getTopPriorityStatus() {
        logger.debug("Entered getTopPriorityStatus");

        // The int is concatenated, giving "DeviceState.23". This key is kept only if reading the
        // state vector throws.
        String status = kKeyDeviceStatus + kUnknown;

        // The order of these branches sets the priority: comms lost wins over UPS off, which wins
        // over high efficiency, which wins over the state vector.
        if (!isCommunicationEstablished()) {
            status = kKeyDeviceStatusUPSCommsLost;
        } else if (isInAgentHsmStatus("UPS_OFF_STATE")) {
            status = kKeyDeviceStatusUPSOff;
        } else if (isInAgentHsmStatus("UPS_HIGH_EFFICIENCY_STATE")) {
            status = kKeyDeviceStatusHighEfficiency;
        } else {
            try {
                // getStateVector never returns an empty list, so element 0 exists. It is the
                // earliest match in that method's check order; for example, if low battery and
                // power fail both matched, the vector would be [5, 2] and the status
                // "DeviceState.5".
                status = getStateVector().elementAt(0).toString();

                status = kDeviceStateKeyprefix + status;
            } catch (Exception e) {
                logger.error("Problem retrieving top priority status from m11 data source" + e);
            }
        } // endif communication established

        return status;
    }

    /**
     * Return the condition with the highest priority
     *
     * @return The highest priority condition
     */
    public synchronized String getTopPriorityCondition() {
        logger.debug("Entered getTopPriorityCondition");

        // Kept when the condition list is empty, which includes the comms-lost case where
        // getConditionVector returns early.
        String condition = kNoCondition;

        try {
            ArrayList conditionVector = getConditionVector();

            if (conditionVector.size() > 0) {
                // For example, a battery-disconnected condition 15 at the head of the list gives
                // "DeviceState.15".
                condition = kDeviceStateKeyprefix + ((Integer) conditionVector.get(0)).toString();
            }
        } catch (Exception e) {
            logger.error("Problem retrieving top priority condition from m11 data source" + e);
        }

        return condition;
    }


    // *************************************************************************
    // *
    // *************************************************************************

    /**
     * Is the communication established with the UPS
     *
     * @return True if the communication is established
     */
    @Override
    public synchronized boolean isCommunicationEstablished() {
        // Returns false both when the state machine is not in COMM_EST_STATE and when no state
        // machine can be found.
        boolean inAgentHsmStatus = isInAgentHsmStatus("COMM_EST_STATE");
        logger.debug("isCommunicationEstablished() - returns: " + inAgentHsmStatus);
        return inAgentHsmStatus;
    }

    public synchronized int getCommunicationType() {
        // Reported as 0 if the PCBE settings data model cannot be retrieved.
        Integer communicationType = 0;

        IPCBESettings dataModel = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        if (dataModel != null) {
            communicationType = dataModel.getCommunicationType();
        } // endif retrieved PCBE settings DM
        else {
            logger.info("getCommunicationType() - could not retrieve PCBE settings DM");
        } // endif could not retrieve PCBE settings DM

        return communicationType;
    }

    public synchronized int getCommunicationStatus() {
        // 2 = comms lost, 1 = comms o.k.
        Integer communicationStatus = 2;

        if (isCommunicationEstablished()) {
            communicationStatus = 1;
        } // endif comms est - o.k.

        return communicationStatus;
    }


    // *************************************************************************
    // *
    // *************************************************************************

    /**
     * Get the states in a vector, using the state machine
     *
     * @return The states vector
     */
    @Override
    public synchronized Vector<Integer> getStateVector() {
        // Entries appear in the order they are checked, so the first entry is the one
        // getTopPriorityStatus reports.
        Vector states = new Vector();

        String agentHsmStatus = getAgentHsmStatus();

        // These equality checks compare one string against distinct literals, so at most one of
        // them can add a state; the isIn checks further down can add more.
        if (agentHsmStatus.equals("UPS_IN_BYPASS_FAULT_STATE")) {
            states.addElement(kBypassFault);
        }
        if (agentHsmStatus.equals("UPS_IN_BYPASS_FAILURE_STATE")) {
            states.addElement(kFailureBypass);
        }
        if (agentHsmStatus.equals("UPS_IN_BYPASS_COMMANDED_STATE")) {
            states.addElement(kBypassSoftware);
        }
        if (agentHsmStatus.equals("UPS_IN_BYPASS_MAINT_STATE")) {
            states.addElement(kBypassMaintenance);
        }
        if (agentHsmStatus.equals("UPS_IN_BYPASS_STATE")) {
            states.addElement(kGeneralBypass);
        }
        if (agentHsmStatus.equals("UPS_CALIBRATING_STATE")) {
            states.addElement(kCalibrating);
        }
        if (agentHsmStatus.equals("UPS_SELFTEST_STATE")) {
            states.addElement(kSelfTest);
        }
        if (agentHsmStatus.equals("UPS_LOW_BATTERY_STATE")) {
            states.addElement(kLowBattery);
        }
        if (isInAgentHsmStatus("UPS_POWER_FAIL_STATE")) {
            states.addElement(kOnBattery);
        }
        // INIT_COMM_STATE is considered only when the state machine is not online.
        if (isInAgentHsmStatus("UPS_ONLINE_STATE")) {
            states.addElement(kOnLine);
        } else {
            if (agentHsmStatus.equals("INIT_COMM_STATE")) {
                states.addElement(kInitializing);
            }
        } // end if operational

        // The kUnknown fallback guarantees callers at least one element to read.
        if (states.isEmpty()) {
            states.addElement(kUnknown);
        }

        return states;
    }


    // *************************************************************************
    // *
    // *************************************************************************

    /**
     * Get the current conditions from the state machine and the data models
     *
     * @return The conditions vector
     */
    @Override
    public synchronized ArrayList<Integer> getConditionVector() {
        ArrayList conditions = new ArrayList();

        // With comms lost, no condition is reported, so getTopPriorityCondition yields
        // kNoCondition.
        if (isInAgentHsmStatus("COMM_LOST_STATE")) {
            return conditions;
        } // endif comms lost

        String agentHsmStatus = getAgentHsmStatus();

        IBatterySystem dataModel = (IBatterySystem) DataModelRegistry.getDataModel(IBatterySystem.class);

        // Without the battery system data model, no conditions are added at all, not even the
        // power-system bits.
        if (dataModel == null) {
            logger.error("Unable to get battery system DM");
        } else {
            // Power system errors
            try {
                // A null value skips all three bit checks. An exception is logged at DEBUG level
                // and the battery and input checks still run.
                Integer generalBF = getPowerSystemErrorBFValue();
                if (generalBF != null) {
                    // Overload
                    if (isBitSet(generalBF, 1)) {
                        conditions.add(3);
                    }

                    // Fan over temperature
                    if (isBitSet(generalBF, 16)) {
                        conditions.add(kFanOvertemperature);
                    }

                    // Fan failure
                    if (isBitSet(generalBF, 1024)) {
                        conditions.add(kElectronicUnitFanFailure);
                    }
                }
            } catch (Exception e) {
                Utils.logWithThreshold(logger, Level.DEBUG, "getConditionVector() - exception: " + e);
            }

            // Battery fault
            try {
                if (dataModel.isAllBatteriesDisconnected()) {
                    conditions.add(15);
                }
            } catch (DataModelException exc) {
                Utils.logWithThreshold(logger, Level.ERROR, "Problem detecting if battery disconnected: " + exc);
            }

            // Input supply conditions
            try {
                Long inputStatusBF = getFirstUsageByXPathAsLong("/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='InputSystem']//usage[@name='InputStatus_BF']/fqun");
                if (inputStatusBF != null) {
                    // 0x40 takes precedence over 0x20; for example, 0x60 adds only 8.
                    if ((inputStatusBF & 0x40L) == 0x40L) {
                        conditions.add(8);
                    } else if ((inputStatusBF & 0x20L) == 0x20L) {
                        conditions.add(7);
                    } // endif Existing block
                } // endif block is not null
            } catch (Exception e) {
                Utils.logWithThreshold(logger, Level.DEBUG, "Could not retrieve InputStatus_BF");
            }

            // Battery replacement required
            try {
                if (dataModel.isBatteryReplacementRequired()) {
                    conditions.add(4);
                }
            } catch (DataModelException exc) {
                Utils.logWithThreshold(logger, Level.ERROR, "Problem detecting if battery needs replacement: " + exc);
            }

            // Battery fully discharged
            if ("UPS_BATTERY_DISCHARGED_STATE".equals(agentHsmStatus)) {
                conditions.add(kBatteryDischarged);
            }
        } // endif could not get battery system

        return conditions;
    }

    /**
     * True only when every bit in mask is set in value; with the single-bit masks used above, this
     * tests that one bit.
     */
    private static boolean isBitSet(int value, int mask) {
        return (value & mask) == mask;
    }

    // *************************************************************************
    // *
    // *************************************************************************

    /**
     * Get the raw long value of UPSStatus_BF from the datamodel
     *
     * @return The raw long value of UPSStatus_BF from the datamodel
     */
    public long getUPSStatusBFValue() {
        logger.debug("Called getUPSStatusBFValue");

        Long value = null;
        try {
            value = getFirstUsageByXPathAsLong("/root/namespace[@name='Power1']/collection[@name='UPSSystem']/usage[@name='UPSStatus_BF']/fqun");
        } catch (Exception e) {
            logger.debug("Could not retrieve UPSStatus_BF");
        }

        // A missing value and a failed lookup both give 0, which cannot be told apart from a
        // bitfield with all bits clear.
        return value == null ? 0 : value;
    }

    public long getGeneralErrorBFValue() {

        Long value = null;
        try {
            value = getFirstUsageByXPathAsLong("/root/namespace[@name='Power1']/collection[@name='UPSSystem']/usage[@name='GeneralError_BF']/fqun");
        } catch (Exception e) {
            logger.error("Could not retrieve GeneralErrorBF");
        }

        // As with UPSStatus_BF, a failure is reported as 0, but it is logged at ERROR level.
        return value == null ? 0 : value;
    }

    public Integer getPowerSystemErrorBFValue() throws DataModelException {
        // Unlike the two getters above, this one lets DataModelException propagate and does not
        // replace null; getConditionVector catches the exception and checks for null.
        return getOneUsageByXPathAsInteger("/root/namespace[@name='Power1']/collection[@name='UPSSystem']/usage[@name='PowerSystemError_BF']/fqun", false);
    }

}
