/*
 * Listener that watches four usages and remembers the last runtime, the last low-runtime warning
 * and the last signals fired, so that each signal fires only when it changes. A status update
 * drives the state signal through toStateSignal, which checks the status bits in a fixed priority.
 * After any Long update, the battery signal is recomputed once the runtime, the warning and a
 * state signal are all known. The Lynx DSP flag, pushed in through setIsLynxDSP, only affects how
 * a bypass is classified.
 */
package com.meldevo.components.MicrolinkSlave;

import com.meldevo.components.AgentHSM.AgentHsm;
import com.meldevo.components.AgentHSM.AgentHsmSignal;
import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.interfaces.IMicrolinkSlaveConfigData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Turns the UPS state into AgentHsm signals:
 * UPSStatus_BF 2:4.A (bit 1 online, 2 on battery, 3 bypass, 4 output off, 5 fault, 7 test, 10 commanded,
 * 13 high efficiency) gives the UPS state signal; runtime remaining (2:4.5.24 / 2:4.5.9F) below the low-runtime
 * warning 2:4.5.31 gives BATT_DISCHARGED, else BATT_NOT_DISCHARGED. COMMS_EST is fired when data arrives while the
 * AgentHsm is not in comms established. Signals are fired when they change.
 */
public class UpsHSMSignalGenerator implements IDataUpdateListener
{
    private static final Logger theLogger = LogManager.getLogger(UpsHSMSignalGenerator.class);

    public static final String kUPSStatus_BF = "2:4.A";
    public static final String kRunTimeRemaining_2B = "2:4.5.24";
    public static final String kRunTimeRemaining_4B = "2:4.5.9F";
    public static final String kLowRuntimeWarning = "2:4.5.31";

    private static final long kOnline = 1L << 1;
    private static final long kOnBattery = 1L << 2;
    private static final long kBypass = 1L << 3;
    private static final long kOutputOff = 1L << 4;
    private static final long kFault = 1L << 5;
    private static final long kTest = 1L << 7;
    private static final long kCommanded = 1L << 10;
    private static final long kHighEfficiency = 1L << 13;

    private final IAgentHsm theAgentHsm;
    private final IMicrolinkSlaveConfigData theConfigData;
    /**
     * Stays false until setIsLynxDSP is called, and is read only in the bypass branch of
     * toStateSignal.
     */
    private boolean theIsLynxDSP = false;
    /**
     * Holds the last value from either runtime usage, 2-byte or 4-byte, so whichever arrived most
     * recently wins; null until one arrives.
     */
    private Long theRuntime = null;
    private Long theLowRuntimeWarning = null;
    /**
     * The last state and battery signals fired, or null when none has fired since COMMS_EST; new
     * signals are compared against these to decide whether to fire.
     */
    private AgentHsmSignal theStateSignal = null;
    private AgentHsmSignal theBatterySignal = null;

    public UpsHSMSignalGenerator(IAgentHsm agentHsm, IMicrolinkSlaveConfigData configData)
    {
        theAgentHsm = agentHsm;
        theConfigData = configData;
    }

    @Override
    public List<String> getUsagesToBeMonitored()
    {
        // Builds a new modifiable list on every call, so a caller may change it without affecting
        // later calls.
        return new ArrayList<String>(Arrays.asList(kUPSStatus_BF, kRunTimeRemaining_2B, kRunTimeRemaining_4B, kLowRuntimeWarning));
    }

    @Override
    public void setIsLynxDSP(boolean isLynxDSP)
    {
        theIsLynxDSP = isLynxDSP;
    }

    @Override
    public synchronized void dataUpdate(String aDeviceID, String anUsage, Object aValue, Object anOriginalValue)
    {
        // Values that are not Long, including null, are dropped, so a usage delivered as another
        // type never affects any signal.
        if (!(aValue instanceof Long))
        {
            return;
        }
        long value = (Long) aValue;
        if (kRunTimeRemaining_2B.equals(anUsage) || kRunTimeRemaining_4B.equals(anUsage))
        {
            theRuntime = value;
        }
        else if (kLowRuntimeWarning.equals(anUsage))
        {
            theLowRuntimeWarning = value;
        }
        else if (kUPSStatus_BF.equals(anUsage))
        {
            // Status data arriving outside comms established only fires COMMS_EST. Clearing both
            // remembered signals makes the next status update fire its state signal, and then the
            // battery signal, even if they are unchanged. Until then no battery signal can fire.
            if (!theAgentHsm.isIn(AgentHsm.kCommEstState))
            {
                fire(AgentHsmSignal.COMMS_EST);
                theStateSignal = null;
                theBatterySignal = null;
                return;
            }
            // Example: status 0x0006 (online and on battery) yields UPS_POWERFAIL; if that was
            // already the last state fired, nothing fires.
            AgentHsmSignal stateSignal = toStateSignal(value);
            if (stateSignal != theStateSignal)
            {
                theStateSignal = stateSignal;
                fire(stateSignal);
            }
        }
        // Example: a runtime of 120 against a warning of 300 fires BATT_DISCHARGED once, and a
        // later runtime of 400 fires BATT_NOT_DISCHARGED. Equal values count as not discharged.
        if (theRuntime != null && theLowRuntimeWarning != null && theStateSignal != null)
        {
            AgentHsmSignal batterySignal = (theRuntime < theLowRuntimeWarning) ? AgentHsmSignal.BATT_DISCHARGED : AgentHsmSignal.BATT_NOT_DISCHARGED;
            if (batterySignal != theBatterySignal)
            {
                theBatterySignal = batterySignal;
                fire(batterySignal);
            }
        }
    }

    private AgentHsmSignal toStateSignal(long status)
    {
        // The checks run in priority order (bypass, test, on battery, online, otherwise off), so a
        // status of 0 gives UPS_OFF.
        if ((status & kBypass) != 0)
        {
            // A null config or a null modifier disables the Lynx DSP override.
            Integer modifier = theConfigData == null ? null : theConfigData.getLynxDspCommandedBypassModifierfromPS();
            // Example: 0x0428 (bypass, fault and commanded bits) gives UPS_BYPASS_COMANDED,
            // because the commanded check comes before the fault check.
            if ((status & kCommanded) != 0 || (theIsLynxDSP && modifier != null && modifier != 0))
            {
                return AgentHsmSignal.UPS_BYPASS_COMANDED;
            }
            return ((status & kFault) != 0) ? AgentHsmSignal.UPS_BYPASS_FAULT : AgentHsmSignal.UPS_BYPASS;
        }
        if ((status & kTest) != 0)
        {
            return AgentHsmSignal.UPS_SELFTEST_START;
        }
        if ((status & kOnBattery) != 0)
        {
            return AgentHsmSignal.UPS_POWERFAIL;
        }
        if ((status & kOnline) != 0)
        {
            // 0x2002 gives UPS_HIGH_EFFICIENCY and 0x0002 gives UPS_ONLINE.
            return ((status & kHighEfficiency) != 0) ? AgentHsmSignal.UPS_HIGH_EFFICIENCY : AgentHsmSignal.UPS_ONLINE;
        }
        return AgentHsmSignal.UPS_OFF;
    }

    private void fire(AgentHsmSignal signal)
    {
        theLogger.info("UPS state signal: " + signal);
        theAgentHsm.fireHsmEvent(signal);
    }
}
