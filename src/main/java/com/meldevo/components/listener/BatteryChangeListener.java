/*
 * Turns changes in one monitored device bitfield into battery-life events. The data source calls
 * dataUpdate for the single usage listed by getUsagesToBeMonitored. Each Long value that differs
 * from the last one seen selects at most one of five battery-life conditions, which is raised
 * after the other four are cleared. The last value is kept per instance under a lock and is reset
 * when the agent state machine signals loss of communication, so an update after reconnecting
 * re-emits the current condition.
 */
package com.meldevo.components.listener;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.AgentHSM.StateTransitionSignal;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.interfaces.IAgentHsmStateTransitionListener;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BatteryChangeListener implements IDataUpdateListener, IAgentHsmStateTransitionListener
{
    private static Logger theLogger = LogManager.getLogger(BatteryChangeListener.class);
    /**
     * Sentinel for no value seen yet; the comparison is by Long value, so any real reading other
     * than -1 counts as a change.
     */
    private static final long kInvalidValue = -1L;

    private IEventGenerator theEventGenerator;

    // Usages to monitor for changes
    private static final Object theMonitoredValuesLock = new Object(); // protect access to monitored values
    private static final String kLifeTimeStatus_BF = "02:74";
    private long thePrevLifeTimeStatus_BFValue = kInvalidValue;

    public BatteryChangeListener(final IAgentHsm aAgentHSM)
    {
        resetTheMonitoredValues();

        if (aAgentHSM != null)
        {
            // Without an HSM no transitions arrive, so the stored value is never reset and only
            // genuine value changes produce events.
            aAgentHSM.registerStateChangeListener(this); // some values can only be reset on state transitions
        }
    }

    @Override
    public void dataUpdate(final String aDeviceID, final String anUsage, final Object aValue,
            final Object anOriginalValue)
    {
        generateEvents(aDeviceID, anUsage, aValue);
    }

    @Override
    public ArrayList<String> getUsagesToBeMonitored()
    {
        // A fresh single-entry list is built on each call, so callers can modify it without
        // affecting the listener.
        final ArrayList<String> theUsagesToBeMonitored = new ArrayList<String>(1);
        theUsagesToBeMonitored.add(kLifeTimeStatus_BF);
        return theUsagesToBeMonitored;
    }

    @Override
    public void setIsLynxDSP(boolean isAvailable)
    {
        // Not used by this listener
    }

    private void resetTheMonitoredValues()
    {
        synchronized (theMonitoredValuesLock) 
        {
            thePrevLifeTimeStatus_BFValue = kInvalidValue;
        }
    }

    /**
     * Only toggles the event generators if it detects that the event should change.
     *
     * @see com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener#dataUpdate(java.lang.String,
     * java.lang.String, java.lang.Object, java.lang.Object)
     */
    private void generateEvents(final String aDeviceId, final String aUsage, final Object aNewValue)
    {
        synchronized(theMonitoredValuesLock)
        {
            // Case-insensitive match; updates for any other usage are ignored without logging.
            if (aUsage.equalsIgnoreCase(kLifeTimeStatus_BF))
            {
                generateLifeTimeStatus_BF_Events(aDeviceId, aUsage, aNewValue);
            }
        }
    }

    private void generateLifeTimeStatus_BF_Events(final String aDeviceId, final String aUsage,
            final Object aNewValue)
    {
        // The lookup is retried on every update until the registry returns a generator, which is
        // then cached on the instance.
        if (theEventGenerator == null)
        {
            theEventGenerator = DataModelRegistry.getDataModel(IEventGenerator.class);
            if (theEventGenerator == null)
            {
                theLogger.error("Cannot retrieve EventGenerator Data Model from DataModelRegistry!");
            }
        }

        if (theEventGenerator != null && aNewValue instanceof Long)
        {
            final Long lifeTimeStatus_BFValue = (Long) aNewValue;
            // aNewValue is a Long and the long field is boxed for equals, so numeric values are
            // compared; an unchanged reading produces no events at all.
            if (!aNewValue.equals(thePrevLifeTimeStatus_BFValue))
            {
                theLogger.info(String.format("LifeTimeStatus_BF (%s) changed from %s to %s",
                        aDeviceId, thePrevLifeTimeStatus_BFValue, lifeTimeStatus_BFValue));
                // Bits are tested in the order 0x01, 0x02, 0x04, 0x08, 0x10 and only the first set
                // bit acts: 0x06 has both 0x02 and 0x04 set but raises only the near-end event. A
                // value with none of these bits set clears and raises nothing.
                if (testBitfieldBit(lifeTimeStatus_BFValue, 0x01))
                {
                    // OK flag
                    theEventGenerator.batteryLifeNearEndClear();
                    theEventGenerator.batteryLifeNearEndAckClear();
                    theEventGenerator.batteryLifeExceededClear();
                    theEventGenerator.batteryLifeExceededAckClear();
                    theEventGenerator.batteryLifeOkRaise();
                    theLogger.debug("Battery Life OK.");
                } else if (testBitfieldBit(lifeTimeStatus_BFValue, 0x02))
                {
                    // NEAR END flag
                    theEventGenerator.batteryLifeOkClear();
                    theEventGenerator.batteryLifeNearEndAckClear();
                    theEventGenerator.batteryLifeExceededClear();
                    theEventGenerator.batteryLifeExceededAckClear();
                    theEventGenerator.batteryLifeNearEndRaise();
                    theLogger.debug("Battery Life Near End.");
                } else if (testBitfieldBit(lifeTimeStatus_BFValue, 0x04))
                {
                    // EXCEEDED flag
                    theEventGenerator.batteryLifeOkClear();
                    theEventGenerator.batteryLifeNearEndClear();
                    theEventGenerator.batteryLifeNearEndAckClear();
                    theEventGenerator.batteryLifeExceededAckClear();
                    theEventGenerator.batteryLifeExceededRaise();
                    theLogger.debug("Battery Life Exceeded.");
                } else if (testBitfieldBit(lifeTimeStatus_BFValue, 0x08))
                {
                    // NEAR END ACK flag
                    theEventGenerator.batteryLifeOkClear();
                    theEventGenerator.batteryLifeNearEndClear();
                    theEventGenerator.batteryLifeExceededClear();
                    theEventGenerator.batteryLifeExceededAckClear();
                    theEventGenerator.batteryLifeNearEndAckRaise();
                    theLogger.debug("Battery Life Near End Acknowledged.");
                } else if (testBitfieldBit(lifeTimeStatus_BFValue, 0x10))
                {
                    // EXCEEDED ACK flag
                    theEventGenerator.batteryLifeOkClear();
                    theEventGenerator.batteryLifeNearEndClear();
                    theEventGenerator.batteryLifeNearEndAckClear();
                    theEventGenerator.batteryLifeExceededClear();
                    theEventGenerator.batteryLifeExceededAckRaise();
                    theLogger.debug("Battery Life Exceeded Acknowledged.");
                }
            }
            // Stored even when no bit matched, so a repeat of that value is afterwards treated as
            // unchanged.
            thePrevLifeTimeStatus_BFValue = lifeTimeStatus_BFValue;
        } else
        {
            // Reached both for a non-Long value and when no generator is available; the stored
            // value is left unchanged in either case.
            theLogger.error("Expected a long value for LifeTimeStatus_BF");
        }
    }

    @Override
    public void stateTransitionNotify(StateTransitionSignal aSignal)
    {
        // Only the no-communication transition resets; every other signal is ignored.
        if(aSignal == StateTransitionSignal.XXX_TO_NO_COMM)
        {
            theLogger.debug("BatteryChangeListener - received no comms signal resetting monitored values.");
            resetTheMonitoredValues(); // reset values so the next update generates events
        }
    }

    private boolean testBitfieldBit(long theBitfield, final long aBitMask)
    {
        // True only when every bit of the mask is set; with the single-bit masks used here it
        // tests that one bit.
        return ((theBitfield & aBitMask) == aBitMask);
    }
}
