/*
 * Watches the UPS runtime-remaining reading and logs sufficient, insufficient or low runtime
 * events as it crosses the total application and OS shutdown duration. Each Long update is
 * combined with that duration from the OS shutdown data model and with the on-battery state from
 * the agent state machine. When any of the three inputs changes, a three-state machine decides
 * whether to emit an event. The stored inputs sit behind a lock shared by all instances and are
 * cleared on a no-communication transition, while the current runtime state survives that reset,
 * so events are still emitted only on state changes.
 */
package com.meldevo.components.listener;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.AgentHSM.StateTransitionSignal;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.interfaces.IAgentHsmStateTransitionListener;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RuntimeChangeListener implements IDataUpdateListener, IAgentHsmStateTransitionListener
{
    private static Logger theLogger = LogManager.getLogger(RuntimeChangeListener.class);
    /**
     * Marks runtime or threshold as not yet known; evaluation is skipped while either holds -1, so
     * a reading of -1 never triggers an event.
     */
    private static final long kInvalidValue = -1L;

    private IEventGenerator theEventGenerator;
    private IOSShutdown theOSShutdownDataModel;
    /**
     * Cached once found; until then each getUsagesToBeMonitored call asks the registry again.
     */
    private IUPSCapabilities theUPSCapabilitiesDataModel;
    /**
     * Stays null when the constructor gets no HSM, and then every update is rejected by the guard
     * in generateRuntimeRemainingEvents.
     */
    private IAgentHsm theAgentHSM;

    // Usages to monitor for changes
    private static final Object theMonitoredValuesLock = new Object(); // protect access to monitored values
    private long thePrevRuntimeRemainingValue = kInvalidValue;
    private long thePrevInsufficientRuntimeThreshold = kInvalidValue;
    /**
     * null means unknown and forces the next update past the change check even when runtime and
     * threshold are unchanged.
     */
    private Boolean thePrevIsUpsOnBattery = null;

    // Runtime state monitoring values
    private static final int kSufficientRuntime = 0;
    private static final int kInsufficientRuntime = 1;
    private static final int kLowRuntime = 2;
    /**
     * Starting at sufficient means no sufficient-runtime event is logged at start-up; the first
     * event appears only once runtime falls below the threshold.
     */
    private int thePreviousRuntimeState = kSufficientRuntime;

    public RuntimeChangeListener(final IAgentHsm aAgentHSM)
    {
        resetTheMonitoredValues();

        if (aAgentHSM != null)
        {
            aAgentHSM.registerStateChangeListener(this); // some values can only be reset on state transitions
            theAgentHSM = aAgentHSM;
        }
    }

    @Override
    public void dataUpdate(final String aDeviceID, final String anUsage, final Object aValue,
            final Object anOriginalValue)
    {
        // The usage argument is dropped: every update is treated as runtime remaining, whichever
        // of the two usages delivered it.
        generateEvents(aDeviceID, aValue);
    }

    @Override
    public ArrayList<String> getUsagesToBeMonitored()
    {
        final ArrayList<String> theUsagesToBeMonitored = new ArrayList<String>(1);

        // Decided at call time: while the capabilities model is not yet registered the 2B usage is
        // chosen, and a later call can switch to the 4B usage once extended runtime support is
        // reported.
        if (theUPSCapabilitiesDataModel == null)
        {
            theUPSCapabilitiesDataModel = DataModelRegistry.getDataModel(IUPSCapabilities.class);
        }

        if (null != theUPSCapabilitiesDataModel && theUPSCapabilitiesDataModel.isBatteryExtendedRuntimeSupported())
        {
            theLogger.debug("getUsagesToBeMonitored: RuntimeRemaining_4B supported by UPS");
            theUsagesToBeMonitored.add("2:4.5.9F");
        } else
        { // Need the 2B usage because either it is not supported or the UPSCapabilities data model not yet
          // populated.
            theLogger
                    .debug("getUsagesToBeMonitored: Could not retrieve data model OR 4B usage not supported, defaulting to 2B usage");
            theUsagesToBeMonitored.add("2:4.5.24");
        }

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
            thePrevRuntimeRemainingValue = kInvalidValue;
            thePrevInsufficientRuntimeThreshold = kInvalidValue;
            thePrevIsUpsOnBattery = null;
        }
    }

    /**
     * This method is progressive - it adds to the event generators - so it only toggles the event
     * generators if it detects that the event should change; it does not clear anything.
     *
     * @see com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener#dataUpdate(java.lang.String,
     * java.lang.String, java.lang.Object, java.lang.Object)
     */
    private void generateEvents(final String aDeviceId, final Object aNewValue)
    {
        synchronized(theMonitoredValuesLock)
        {
            generateRuntimeRemainingEvents(aDeviceId, aNewValue);
        }
    }

    private void generateRuntimeRemainingEvents(final String aDeviceId, final Object aNewValue)
    {
        // Both models are looked up lazily and retried on each update until found; the HSM is set
        // only in the constructor.
        if (theEventGenerator == null)
        {
            theEventGenerator = DataModelRegistry.getDataModel(IEventGenerator.class);
        }
        if (theOSShutdownDataModel == null)
        {
            theOSShutdownDataModel = DataModelRegistry.getDataModel(IOSShutdown.class);
        }

        if (theEventGenerator != null && theOSShutdownDataModel != null && theAgentHSM != null && aNewValue instanceof Long)
        {
            final Long nextRuntimeRemainingValue = (((Long) aNewValue).longValue());

            // Read fresh on every update, so a changed shutdown duration is picked up at the next
            // runtime reading even when the runtime itself is unchanged.
            final int next_insufficient_runtime_threshold = theOSShutdownDataModel.getTotalAppAndOSShutdownDuration();

            // on battery, but neither calibrating nor running a self test
            final boolean new_is_ups_on_battery = theAgentHSM.isIn("UPS_ON_BATTERY_STATE")
                    && !theAgentHSM.isIn("UPS_CALIBRATING_STATE")
                    && !theAgentHSM.isIn("UPS_SELFTEST_STATE");

            theLogger.debug("generateRuntimeRemainingEvents: new_is_ups_on_battery: " + new_is_ups_on_battery);

            // Nothing is evaluated unless at least one input changed. The null test comes first so
            // the Boolean is never unboxed while null, and after a reset it also forces
            // evaluation.
            if (!nextRuntimeRemainingValue.equals(thePrevRuntimeRemainingValue)
                    || (next_insufficient_runtime_threshold != thePrevInsufficientRuntimeThreshold)
                    || thePrevIsUpsOnBattery == null
                    || new_is_ups_on_battery != thePrevIsUpsOnBattery)
            {
                // log the transitions that will occur - any one of these will cause an update
                if (!nextRuntimeRemainingValue.equals(thePrevRuntimeRemainingValue))
                {
                    theLogger
                            .debug(String.format("RuntimeRemaining (%s) changed from %s to %s",
                                    aDeviceId, thePrevRuntimeRemainingValue,
                                    nextRuntimeRemainingValue));
                    thePrevRuntimeRemainingValue = nextRuntimeRemainingValue;
                }
                if (next_insufficient_runtime_threshold != thePrevInsufficientRuntimeThreshold)
                {
                    theLogger.debug(String.format("InsufficientRuntimeThreshold (App and OS SF Duration) changed from %s to %s",
                                    thePrevInsufficientRuntimeThreshold, next_insufficient_runtime_threshold));
                    thePrevInsufficientRuntimeThreshold = next_insufficient_runtime_threshold;
                }
                if (thePrevIsUpsOnBattery == null || new_is_ups_on_battery != thePrevIsUpsOnBattery)
                {
                    if (thePrevIsUpsOnBattery == null)
                    {
                        theLogger.debug(String.format("is UPS On battery changed from NULL to %b", new_is_ups_on_battery));
                    } else
                    {
                        theLogger.debug(String.format("is UPS On battery changed from %b to %b", thePrevIsUpsOnBattery, new_is_ups_on_battery));
                    }
                    thePrevIsUpsOnBattery = new_is_ups_on_battery;
                }

                // Evaluation waits until runtime and threshold are both known; after a reset the
                // first update supplies all three inputs at once, so it is evaluated immediately.
                if ((thePrevInsufficientRuntimeThreshold != kInvalidValue)
                        && (thePrevRuntimeRemainingValue != kInvalidValue && thePrevIsUpsOnBattery != null))
                {
                    // Equal counts as sufficient: with a threshold of 120, a runtime of 120 is
                    // sufficient and 119 is not.
                    final boolean is_sufficient_runtime = thePrevRuntimeRemainingValue >= thePrevInsufficientRuntimeThreshold;

                    // With threshold 120: a runtime of 100 on mains moves from sufficient to
                    // insufficient and logs that event, the UPS then going on battery at 100 moves
                    // to low, and a reading of 130 returns to sufficient.
                    if (thePreviousRuntimeState == kSufficientRuntime)
                    {
                        transitionFromSufficient(is_sufficient_runtime, thePrevIsUpsOnBattery);
                    } else if (thePreviousRuntimeState == kInsufficientRuntime)
                    {
                        transitionFromInsufficient(is_sufficient_runtime, thePrevIsUpsOnBattery);
                    } else // must be kLowRuntime
                    {
                        transitionFromLow(is_sufficient_runtime, thePrevIsUpsOnBattery);
                    }
                }
            }
        } else
        {
            theLogger.info("Cannot retrieve EventGenerator or OSShutdown Data Model from DataModelRegistry");
        }
    }

    @Override
    public void stateTransitionNotify(final StateTransitionSignal aSignal)
    {
        // Any other signal leaves the stored inputs as they are.
        if(aSignal == StateTransitionSignal.XXX_TO_NO_COMM)
        {
            theLogger.debug("RuntimeChangeListener - received no comms signal resetting monitored values.");
            resetTheMonitoredValues(); // reset values so comparisons with null will generate events
        }
    }

    /**
     * Leaves the state alone while runtime stays sufficient; a drop picks low on battery and
     * insufficient otherwise, so low can be reached directly without passing through insufficient.
     */
    private void transitionFromSufficient(final boolean anIsSufficientRuntime, final boolean anIsOnBatteryNow)
    {
        theLogger.debug(String.format(
                "transitionFromSufficient(%b,%b) - called", anIsSufficientRuntime, anIsOnBatteryNow));

        if (!anIsSufficientRuntime) // if now insufficient - log either insufficient or low runtime
        {
            if (anIsOnBatteryNow)
            {
                thePreviousRuntimeState = kLowRuntime;
                theEventGenerator.logLowRuntimeEvent();
            } else
            {
                thePreviousRuntimeState = kInsufficientRuntime;
                theEventGenerator.logInsufficientRuntimeEvent();
            }
        }
    }

    /**
     * Stays insufficient with no event while off battery and still short of the threshold.
     */
    private void transitionFromInsufficient(final boolean anIsSufficientRuntime, final boolean anIsOnBatteryNow)
    {
        theLogger.debug(String.format(
                "transitionFromInsufficient(%b,%b) - called", anIsSufficientRuntime, anIsOnBatteryNow));

        if (anIsSufficientRuntime) // if now sufficient - log sufficiency
        {
            // generate the sufficient runtime event
            thePreviousRuntimeState = kSufficientRuntime;
            theEventGenerator.logSufficientRuntimeEvent();
        } else if (anIsOnBatteryNow) // otherwise if on battery log low runtime
        {
            thePreviousRuntimeState = kLowRuntime;
            theEventGenerator.logLowRuntimeEvent();
        }
    }

    /**
     * Low is kept with no event while on battery and short; leaving battery without enough runtime
     * steps back to insufficient and logs that event.
     */
    private void transitionFromLow(final boolean anIsSufficientRuntime, final boolean anIsOnBatteryNow)
    {
        theLogger.debug(String.format("transitionFromLow(%b,%b) - called", anIsSufficientRuntime, anIsOnBatteryNow));

        if (anIsSufficientRuntime) // if now sufficient - log sufficiency
        {
            // generate the sufficient runtime event
            thePreviousRuntimeState = kSufficientRuntime;
            theEventGenerator.logSufficientRuntimeEvent();
        } else if (!anIsOnBatteryNow) // otherwise if no longer on battery log insufficient runtime
        {
            thePreviousRuntimeState = kInsufficientRuntime;
            theEventGenerator.logInsufficientRuntimeEvent();
        }
    }
}
