/*
 * Runs the OS-shutdown logic. Events arriving through update start one timer per trigger id, kept
 * in theTimers, when the trigger is active and has a delay, and cancel it when the event clears;
 * shutdown-now requests take the same path under ShutdownNow.kOid. eventdrivenShutdown moves the
 * status to shutting down exactly once, posts the start events, issues the UPS outlet command and
 * runs the OS shutdown through IOSShutdown. User triggers live in permanent storage under the
 * component id and the Triggers key and are read afresh at each use. init must run before start,
 * since start uses the monitor built there.
 */
package com.meldevo.m11.components.Shutdowner;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IBatterySystem;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.IScheduledShutdownMonitor;
import com.meldevo.datamodel.IShutdownHandler;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.datamodel.ISwitchedOutletGroup.OutletGroupCommand;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.component.IComponent;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.HelperClasses.ShutdownState;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.EventFormatter;
import com.meldevo.m11.ds.arch.interfaces.Component;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.EventProducer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.LowBattery;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.LowRuntimeRemaining;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.TimeOnBatteryThresholdExceeded;
import com.meldevo.m11.ds.events.flexEvents.shutdown.ShutdownStarting;
import com.meldevo.m11.ds.events.internalEvents.shutdown.ShutdownInProgress;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.OnBattery;
import com.meldevo.m11.ds.services.picard.InverterShutoffType;
import com.meldevo.m11.ds.services.picard.ShutdownNow;
import com.meldevo.m11.ds.services.shutdownGroup.AddShutdownTrigger;
import com.meldevo.m11.ds.services.shutdownGroup.CancelAllOSShutdown;
import com.meldevo.m11.ds.services.shutdownGroup.HardShutdownNow;
import com.meldevo.m11.ds.services.shutdownGroup.RemoveShutdownTrigger;
import com.meldevo.m11.ds.services.shutdownGroup.ShutdownStatus;
import com.meldevo.m11.ds.services.shutdownGroup.ShutdownSystem;
import com.meldevo.m11.ds.services.shutdownGroup.ShutdownTriggers;
import com.meldevo.m11.ds.services.shutdownGroup.TotalShutdownDelay;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Shutdowner component: shuts the OS down when one of its trigger events
 * stays active for its delay (power failure condition, low battery, the user
 * triggers in m11.cfg shutdowner.Triggers), on demand (shutdown now) and for
 * the scheduled shutdowns. The OS part runs through IOSShutdown, the UPS
 * turn-off through the outlet command of IOutletSystem.
 */
public class Shutdowner implements IM11Component, IComponent, IDataSource, IDataConsumer, IEventConsumer,
        IEventProducer, IShutdownHandler {

    private static final Logger theLogger = LogManager.getLogger(Shutdowner.class);

    private static final String kComponentName = "shutdowner";
    static final ComponentID kComponentID = new ComponentID(kComponentName);
    private static final String kComponentVersion = "1.0.0";
    private static final String kTriggersKey = "Triggers";
    /**
     * Seconds on battery, used only when reading the stored threshold throws.
     */
    private static final int kDefaultTimeOnBattery = 300;

    private IPermanentStorage thePermanentStorage;
    private IDataSource theDataSource;
    private IEventConsumer theEventBus;
    private IEventProducer theEventProducer;
    private ScheduledShutdownMonitor theMonitor;

    /**
     * Keyed by trigger event id, so there is at most one timer per trigger. Every access
     * synchronizes on the map itself.
     */
    private final Map<ObjectId, ShutdownTimer> theTimers = new HashMap<ObjectId, ShutdownTimer>();
    /**
     * The pending shutdown-now request, non-null between handleShutdownNowSet and
     * handleCancelShutdownNowSet. Methods copy it into a local first, so a concurrent cancel
     * cannot change it halfway through.
     */
    private volatile ShutdownNow theShutdownNow = null;
    /**
     * Set to SHUTTING_DOWN once in eventdrivenShutdown. No code in this class sets it back, so
     * later shutdown requests are ignored for the life of the object.
     */
    private volatile int theOSShutdownStatus = IOSShutdown.NOT_SHUTTING_DOWN;

    // IM11Component / IComponent

    @Override
    public void init(IPermanentStorage storage) throws ComponentFailureException {
        thePermanentStorage = storage;
        // The monitor gets this component as its handler, so due scheduled entries come back
        // through handleShutdownNowSet.
        theMonitor = new ScheduledShutdownMonitor(this);
        DataModelRegistry.addDataModel(IShutdownHandler.class, this);
        DataModelRegistry.addDataModel(IScheduledShutdownMonitor.class, theMonitor);
    }

    @Override
    public void start() throws ComponentFailureException {
        theMonitor.start();
    }

    @Override
    public void start(ITemporaryStorage storage) throws ComponentFailureException {
        start();
    }

    @Override
    public void stop() {
        // Guards a stop that runs without init.
        if (theMonitor != null) {
            theMonitor.stop();
        }
        // A null trigger cancels every pending timer.
        cancelTimers(null);
    }

    @Override
    public void stop(ITemporaryStorage storage) {
        stop();
    }

    @Override
    public void suspend() {
    }

    @Override
    public void resume() {
    }

    @Override
    public Object getInstanceOf(ObjectId id) throws InvalidObjectIdException {
        // Only the two component ids are accepted here, while getInterface also accepts the data
        // and event interfaces.
        if (id.equals(M11Component.kOid) || id.equals(Component.kOid)) {
            return this;
        }
        throw new InvalidObjectIdException();
    }

    @Override
    public Object getInterface(ObjectId id) throws InvalidObjectIdException {
        if (id.equals(M11Component.kOid) || id.equals(Component.kOid) || id.equals(DataSource.kOid)
                || id.equals(DataConsumer.kOid) || id.equals(EventConsumer.kOid) || id.equals(EventProducer.kOid)) {
            return this;
        }
        throw new InvalidObjectIdException("Interface Not Supported");
    }

    @Override
    public String getComponentName() {
        return kComponentName;
    }

    @Override
    public ComponentID getComponentID() {
        return kComponentID;
    }

    @Override
    public String getComponentVersion() {
        return kComponentVersion;
    }

    // IDataSource

    @Override
    public GetResult get(ObjectId oid) throws InvalidObjectIdException, CommunicationException {
        GetResult result = new GetResult();
        if (oid.equals(ShutdownStatus.kOid)) {
            // Reports the raw IOSShutdown status, not the ShutdownState ordinal that
            // getShutdownStatus returns.
            result.setValue(Integer.valueOf(theOSShutdownStatus));
        } else if (oid.equals(ShutdownTriggers.kOid)) {
            result.setValue(readTriggers());
        } else if (oid.equals(TotalShutdownDelay.kOid)) {
            IOSShutdown osShutdown = (IOSShutdown) DataModelRegistry.getDataModel(IOSShutdown.class);
            if (osShutdown == null) {
                // A missing OS shutdown model gives an error result instead of an exception.
                result.setError();
            } else {
                result.setValue(Integer.valueOf(osShutdown.getTotalAppAndOSShutdownDuration()));
            }
        } else {
            throw new InvalidObjectIdException();
        }
        return result;
    }

    @Override
    public GetResult get(ObjectId oid, int index) throws InvalidObjectIdException, CommunicationException {
        // The index is ignored; the same value is returned as for the plain get.
        return get(oid);
    }

    @Override
    public GetResult get(ObjectId oid, Object value) throws InvalidObjectIdException, CommunicationException {
        return get(oid);
    }

    @Override
    public SetResult set(ObjectId oid, Object value) throws InvalidValueException, InvalidObjectIdException,
            CommunicationException {
        SetResult result = new SetResult();
        // Add and remove share one path. A stored trigger with the same event id is dropped first,
        // so add replaces that trigger's delay instead of duplicating it, and removing an unknown
        // id rewrites the list unchanged.
        if (oid.equals(AddShutdownTrigger.kOid) || oid.equals(RemoveShutdownTrigger.kOid)) {
            if (!(value instanceof VariableBinding)) {
                throw new InvalidValueException();
            }
            VariableBinding vb = (VariableBinding) value;
            Vector<VariableBinding> triggers = readTriggers();
            triggers.removeIf(t -> t.getObjectId().equals(vb.getObjectId()));
            if (oid.equals(AddShutdownTrigger.kOid)) {
                triggers.add(vb);
            }
            try {
                // A storage failure is logged and leaves the result unsuccessful; nothing is
                // thrown to the caller.
                thePermanentStorage.writeData(kComponentID, kTriggersKey, triggers);
                result.setSuccessful(true);
            } catch (Exception e) {
                theLogger.error("Could not store the shutdown triggers: {}", e.getMessage());
            }
        } else if (oid.equals(ShutdownSystem.kOid) || oid.equals(HardShutdownNow.kOid)) {
            // Both commands take the same path, with the command's oid recorded as the trigger.
            eventdrivenShutdown(oid);
            result.setSuccessful(true);
        } else if (oid.equals(CancelAllOSShutdown.kOid)) {
            // Clears the shutdown-now request and then every event timer; an OS shutdown that has
            // already started is not affected.
            handleCancelShutdownNowSet();
            cancelTimers(null);
            result.setSuccessful(true);
        } else {
            throw new InvalidObjectIdException();
        }
        return result;
    }

    @Override
    public Enumeration getSupportedOids() {
        Vector<ObjectId> v = new Vector<ObjectId>();
        v.add(ShutdownStatus.kOid);
        v.add(ShutdownTriggers.kOid);
        v.add(TotalShutdownDelay.kOid);
        v.add(AddShutdownTrigger.kOid);
        v.add(RemoveShutdownTrigger.kOid);
        v.add(ShutdownSystem.kOid);
        v.add(HardShutdownNow.kOid);
        v.add(CancelAllOSShutdown.kOid);
        return v.elements();
    }

    @Override
    public void setDataSource(IDataSource dataSource) {
        theDataSource = dataSource;
    }

    // IEventProducer / IEventConsumer

    @Override
    public void registerEventConsumer(IEventConsumer consumer) throws RegistrationException {
        // Only one consumer is held: a new registration replaces the old one, and unregistering
        // clears it whatever consumer is passed.
        theEventBus = consumer;
    }

    @Override
    public void unRegisterEventConsumer(IEventConsumer consumer) throws RegistrationException {
        theEventBus = null;
    }

    @Override
    public void registerEventProducer(IEventProducer producer) throws RegistrationException {
        theEventProducer = producer;
    }

    @Override
    public void unRegisterEventProducer(IEventProducer producer) throws RegistrationException {
        theEventProducer = null;
    }

    /** The power failure events plus the user triggers stored when the component was wired. */
    @Override
    public Enumeration getConsumedEvents() {
        Vector<ObjectId> v = new Vector<ObjectId>();
        v.add(OnBattery.kOid);
        v.add(TimeOnBatteryThresholdExceeded.kOid);
        v.add(LowRuntimeRemaining.kOid);
        v.add(LowBattery.kOid);
        // User triggers are appended after the built-in events, and ids already in the list are
        // skipped.
        for (VariableBinding vb : readTriggers()) {
            if (!v.contains(vb.getObjectId())) {
                v.add(vb.getObjectId());
            }
        }
        return v.elements();
    }

    /** Starts a ShutdownTimer when a trigger becomes active, cancels it when the trigger clears. */
    @Override
    public void update(Event event) {
        ObjectId oid = event.getObjectId();
        // An inactive event cancels any timer under its id, even when the event is not a trigger.
        if (!event.isActive()) {
            cancelTimers(oid);
            return;
        }
        Integer delay = getTriggerDelay(oid);
        // Events that have no delay under the current settings and triggers are ignored.
        if (delay == null) {
            return;
        }
        synchronized (theTimers) {
            ShutdownTimer timer = theTimers.get(oid);
            // A running timer is kept, so repeated active events do not restart the countdown; a
            // completed timer is replaced by a new one.
            if (timer == null || timer.isComplete()) {
                theLogger.info("Shutdown trigger {} active, shutdown in {} s", oid, delay);
                timer = new ShutdownTimer(event, this, delay);
                theTimers.put(oid, timer);
                timer.start();
            }
        }
    }

    /**
     * @return the delay in seconds after which the event shuts the system down, null if it is no trigger
     */
    Integer getTriggerDelay(ObjectId oid) {
        ShutdownNow shutdownNow = theShutdownNow;
        if (oid.equals(ShutdownNow.kOid)) {
            // The delay comes from the request. If the request was cancelled in the meantime the
            // result is null, and the event is ignored.
            return shutdownNow == null ? null : Integer.valueOf(shutdownNow.getShutdownDelay());
        }
        // User triggers are checked before the built-in rules and override them: a stored
        // LowBattery trigger with value 60 gives 60 instead of 0. A value that is not an Integer
        // gives 0.
        for (VariableBinding vb : readTriggers()) {
            if (vb.getObjectId().equals(oid)) {
                return (vb.getValue() instanceof Integer) ? (Integer) vb.getValue() : Integer.valueOf(0);
            }
        }
        if (oid.equals(LowBattery.kOid)) {
            return 0;
        }
        IPCBESettings settings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        IPCBESettings.PowerFailureCondition condition =
                settings == null ? IPCBESettings.PowerFailureCondition.NEVER : settings.getPowerFailureCondition();
        if (condition == IPCBESettings.PowerFailureCondition.IMMEDIATELY && oid.equals(OnBattery.kOid)) {
            return 0;
        }
        // Under TIMED, OnBattery waits out the threshold, while TimeOnBatteryThresholdExceeded
        // shuts down at once.
        if (condition == IPCBESettings.PowerFailureCondition.TIMED) {
            if (oid.equals(OnBattery.kOid)) {
                return getTimeOnBatteryThreshold();
            }
            if (oid.equals(TimeOnBatteryThresholdExceeded.kOid)) {
                return 0;
            }
        }
        if (condition == IPCBESettings.PowerFailureCondition.RUNTIMELIMIT && oid.equals(LowRuntimeRemaining.kOid)) {
            return 0;
        }
        return null;
    }

    private int getTimeOnBatteryThreshold() {
        IBatterySystem battery = (IBatterySystem) DataModelRegistry.getDataModel(IBatterySystem.class);
        // The threshold is taken from the battery model first, then from the value stored for
        // MicroLinkPowerSource, and finally from the 300 s default.
        Integer threshold = battery == null ? null : battery.getTimeOnBatteryThreshold();
        if (threshold == null) {
            try {
                threshold = (Integer) thePermanentStorage.readData(new ComponentID("MicroLinkPowerSource"),
                        "TimeOnBatteryThreshold");
            } catch (Exception e) {
                threshold = kDefaultTimeOnBattery;
            }
        }
        return threshold;
    }

    @SuppressWarnings("unchecked")
    private Vector<VariableBinding> readTriggers() {
        Vector<VariableBinding> triggers = new Vector<VariableBinding>();
        try {
            // A missing or unreadable entry leaves the list empty. A new Vector is returned, so
            // callers may change it without touching storage.
            triggers.addAll((Vector<VariableBinding>) thePermanentStorage.readData(kComponentID, kTriggersKey));
        } catch (Exception e) {
            // no user triggers stored
        }
        return triggers;
    }

    /** Cancels the timer of the given trigger, or all timers if trigger is null. */
    private void cancelTimers(ObjectId trigger) {
        synchronized (theTimers) {
            for (ShutdownTimer timer : theTimers.values()) {
                if (trigger == null || timer.getTriggerId().equals(trigger)) {
                    // Logs only timers that were still running.
                    if (!timer.isComplete()) {
                        theLogger.info("Shutdown for trigger {} cancelled", timer.getTriggerId());
                    }
                    timer.cancel_shutdown();
                    timer.interrupt();
                }
            }
            // Removal happens after the loop, because removing entries from values() inside the
            // for-each would throw ConcurrentModificationException.
            theTimers.values().removeIf(t -> trigger == null || t.getTriggerId().equals(trigger));
        }
    }

    private void postEvent(Event event) {
        // Events are dropped when no consumer is registered.
        if (theEventBus != null) {
            theEventBus.update(event);
        }
    }

    // IShutdownHandler

    /**
     * Shuts the OS down: posts ShutdownStarting and ShutdownInProgress, commands the UPS turn-off
     * (if m11.cfg shutdowner.ShutdownUPSEnabled) and runs the OS shutdown executable.
     */
    @Override
    public void eventdrivenShutdown(ObjectId triggerId) {
        // Check and set happen under one lock, so concurrent triggers start only one shutdown and
        // the later ones are logged and ignored.
        synchronized (this) {
            if (theOSShutdownStatus != IOSShutdown.NOT_SHUTTING_DOWN) {
                theLogger.info("Shutdown already in progress, trigger {} ignored", triggerId);
                return;
            }
            theOSShutdownStatus = IOSShutdown.SHUTTING_DOWN;
        }
        theLogger.warn("Shutdown starting, triggered by {}", triggerId);
        // Both events are posted before the OS model is looked up, so they go out even when the OS
        // cannot be shut down.
        postEvent(new Event(ShutdownStarting.kOid, true, EventFormatter.getEventFormatter()));
        postEvent(new Event(ShutdownInProgress.kOid, true));

        IOSShutdown osShutdown = (IOSShutdown) DataModelRegistry.getDataModel(IOSShutdown.class);
        if (osShutdown == null) {
            theLogger.error("No IOSShutdown registered, the OS cannot be shut down");
            // Returns with the status left at SHUTTING_DOWN.
            return;
        }
        ShutdownNow shutdownNow = theShutdownNow;
        // With a shutdown-now request pending, its shutoff type picks the command; otherwise the
        // OS model's configured UPS shutdown type is used. A null command skips the UPS turn-off,
        // but the OS shutdown still runs.
        OutletGroupCommand command = shutdownNow == null ? osShutdown.getUPSShutdownType()
                : getCommand(shutdownNow.getShutoffType());
        if (osShutdown.isShutdownUPSEnabled() && command != null) {
            turnOffUPS(command, shutdownNow);
        }
        // Runs after the UPS command has been issued.
        osShutdown.performShutdown();
    }

    private static OutletGroupCommand getCommand(Integer shutoffType) {
        // The constant is on the left of equals, so a null shutoff type falls through and gives a
        // null command. Remains off maps to OFF_DELAY, restart after delay to REBOOT_DELAY, and
        // restart on power return to SHUTDOWN_DELAY.
        if (InverterShutoffType.kUPSRemainsOff.equals(shutoffType)) {
            return OutletGroupCommand.OFF_DELAY;
        } else if (InverterShutoffType.kUPSRestartsAfterDelay.equals(shutoffType)) {
            return OutletGroupCommand.REBOOT_DELAY;
        } else if (InverterShutoffType.kUPSRestartsOnPowerReturn.equals(shutoffType)) {
            return OutletGroupCommand.SHUTDOWN_DELAY;
        }
        return null;
    }

    private void turnOffUPS(OutletGroupCommand command, ShutdownNow shutdownNow) {
        IOutletSystem outletSystem = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
        if (outletSystem == null) {
            theLogger.error("No IOutletSystem registered, the UPS is not turned off");
            return;
        }
        ArrayList<Integer> indices = new ArrayList<Integer>();
        // The request's target outlets are used first. When there are none, the PCBE outlet group
        // is used instead; if that is absent too, the command goes out with an empty list.
        if (shutdownNow != null && shutdownNow.getTargetOutlets() != null) {
            indices.addAll(shutdownNow.getTargetOutlets());
        }
        if (indices.isEmpty() && outletSystem.getPCBEOutletGroup() != null) {
            indices.add(outletSystem.getPCBEOutletGroup().getOutletGroupIndex());
        }
        try {
            // The stay-off countdown is set only for a shutdown-now with restart after delay, and
            // before the command is issued.
            if (shutdownNow != null && command == OutletGroupCommand.REBOOT_DELAY) {
                for (ISwitchedOutletGroup group : outletSystem.getOutletGroups(indices)) {
                    group.setStayOffCountdownSetting(shutdownNow.getRestartDelay());
                }
            }
            theLogger.info("UPS turn-off: {} to outlet groups {}", command.name(), indices);
            outletSystem.issueCommandToTargetOutlets(command, indices);
        } catch (DataModelException e) {
            theLogger.error("UPS turn-off failed: {}", e.getMessage());
        }
    }

    @Override
    public ShutdownNow getShutdownNow() {
        return theShutdownNow;
    }

    @Override
    public int getShutdownStatus() {
        // A started OS shutdown outranks every pending state.
        if (theOSShutdownStatus != IOSShutdown.NOT_SHUTTING_DOWN) {
            return ShutdownState.SD_IN_PROGRESS.ordinal();
        }
        boolean eventPending = false;
        synchronized (theTimers) {
            for (ShutdownTimer timer : theTimers.values()) {
                // The shutdown-now timer is excluded, so eventPending reflects event triggers
                // only.
                eventPending |= !timer.isComplete() && !timer.getTriggerId().equals(ShutdownNow.kOid);
            }
        }
        if (theShutdownNow != null) {
            // For example, a pending shutdown-now together with a running OnBattery timer gives
            // EV_ADM_SD_PEND, and the request alone gives ADMIN_SD_PEND.
            return (eventPending ? ShutdownState.EV_ADM_SD_PEND : ShutdownState.ADMIN_SD_PEND).ordinal();
        }
        return (eventPending ? ShutdownState.EV_SD_PEND : ShutdownState.NO_SHUTDOWN).ordinal();
    }

    /** Starts the shutdown-now countdown; a pending one is replaced. */
    @Override
    public void handleShutdownNowSet(ShutdownNow shutdownNow) throws DataModelException {
        // A null request or a negative delay is rejected; a delay of zero is allowed.
        if (shutdownNow == null || shutdownNow.getShutdownDelay() < 0) {
            throw new DataModelException("Invalid shutdown now request");
        }
        // The old timer is cancelled first, because update keeps a running timer; without this
        // step the new delay would be ignored.
        cancelTimers(ShutdownNow.kOid);
        theLogger.info("Shutdown now requested: {}", shutdownNow);
        theShutdownNow = shutdownNow;
        // Goes through update, which reads the delay from theShutdownNow, so the field must be set
        // before this call.
        update(new Event(ShutdownNow.kOid, true, EventFormatter.getEventFormatter()));
    }

    @Override
    public void handleCancelShutdownNowSet() {
        theLogger.info("Shutdown now cancelled");
        // The timer is cancelled before the request is cleared.
        cancelTimers(ShutdownNow.kOid);
        theShutdownNow = null;
    }
}
