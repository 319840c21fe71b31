/*
 * Turns each agent notification into an Event posted through the power source component. post
 * builds the event from its object id, an active or inactive flag and the shared event formatter.
 * It attaches one variable binding per value and hands the event to the component; raise and clear
 * are the active and inactive shortcuts. Values carry no names, only their order, so every caller
 * of an event id must pass its values in the same order. The data bus is used only by
 * sendTestEmail, which sets a value instead of posting an event.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.EventFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.MicroLinkPowerSourceComponent;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryLifeExceeded;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryLifeExceededAck;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryLifeNearEnd;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryLifeNearEndAck;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryLifeOk;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryNeedsReplacing;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryReplaced;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.InsufficientRuntimeAvailable;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.LowRuntimeRemaining;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.SufficientRuntimeAvailable;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationNotEstablished;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.MonitoringStarted;
import com.meldevo.m11.ds.events.flexEvents.powerSource.config.ConfigFileChanged;
import com.meldevo.m11.ds.events.flexEvents.powerSource.config.ConfigFileInvalid;
import com.meldevo.m11.ds.events.flexEvents.powerSource.outlets.OutletShutdownCommanded;
import com.meldevo.m11.ds.events.flexEvents.powerSource.outlets.OutletTurnOffDelayAdjusted;
import com.meldevo.m11.ds.events.flexEvents.powerSource.outlets.PCBEOutletTurningOff;
import com.meldevo.m11.ds.events.flexEvents.shutdown.AdminShutdownPending;
import com.meldevo.m11.ds.events.flexEvents.shutdown.AdministrativeShutdown;
import com.meldevo.m11.ds.events.flexEvents.shutdown.ShutdownStarting;
import com.meldevo.m11.ds.events.internalEvents.application.AddressLockedOut;
import com.meldevo.m11.ds.events.internalEvents.application.AddressUnlocked;
import com.meldevo.m11.ds.events.internalEvents.application.AudibleAlarmDisabled;
import com.meldevo.m11.ds.events.internalEvents.application.AudibleAlarmEnabled;
import com.meldevo.m11.ds.events.internalEvents.application.LogInvalidLogin;
import com.meldevo.m11.ds.events.internalEvents.application.LogUserLoggedIn;
import com.meldevo.m11.ds.events.internalEvents.application.LogUserLoggedOff;
import com.meldevo.m11.ds.events.internalEvents.application.OSPowerResume;
import com.meldevo.m11.ds.events.internalEvents.application.OSPowerSuspend;
import com.meldevo.m11.ds.events.internalEvents.application.TextEvent;
import com.meldevo.m11.ds.events.internalEvents.shutdown.DeviceVerifiedShutdown;
import com.meldevo.m11.ds.events.internalEvents.shutdown.FinalShutdown;
import com.meldevo.m11.ds.events.internalEvents.shutdown.OSShutdownStarted;
import com.meldevo.m11.ds.events.internalEvents.shutdown.ShutdownInProgress;
import com.meldevo.m11.ds.events.internalEvents.shutdownerlets.ExecutionDelayChanged;
import com.meldevo.m11.ds.services.SMTPMailer.TestEmail;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Posts the agent's M11 events on the event bus through the power source component: each method raises (active) or
 * clears (inactive) the event its name says; the values it is given go along as variable bindings.
 */
public class EventGenerator implements IEventGenerator {

    private static final Logger theLogger = LogManager.getLogger(EventGenerator.class);

    private final MicroLinkPowerSourceComponent theComponent;
    private final IDataSource theDataBus;

    public EventGenerator(MicroLinkPowerSourceComponent aComponent, IDataSource aDataBus) {
        theComponent = aComponent;
        theDataBus = aDataBus;
    }

    /**
     * Every binding reuses the event's own id, so values are told apart only by position. For
     * example, post(X, true, 5L, false) yields two bindings under X: 5, then false. With no values
     * the event carries no bindings.
     */
    private void post(ObjectId anEventId, boolean anActive, Object... someValues) {
        Event event = new Event(anEventId, anActive, EventFormatter.getEventFormatter());
        for (Object value : someValues) {
            event.addVariableBinding(new VariableBinding(anEventId, value));
        }
        theComponent.postEvent(event);
    }

    private void raise(ObjectId anEventId, Object... someValues) {
        post(anEventId, true, someValues);
    }

    /**
     * Clears never carry values. The cancel methods that need values call post directly with
     * false.
     */
    private void clear(ObjectId anEventId) {
        post(anEventId, false);
    }

    public void logAdministrativeShutdown(boolean anOnBattery) {
        raise(AdministrativeShutdown.kOid, anOnBattery);
    }

    /**
     * Clears AdministrativeShutdown but, unlike clear, keeps the environment and both initiator
     * flags as bindings.
     */
    public void logAdminShutdownCancelled(long anEnvironment, boolean anIsOSInitiated, boolean anIsUPSInitiated) {
        post(AdministrativeShutdown.kOid, false, anEnvironment, anIsOSInitiated, anIsUPSInitiated);
    }

    /**
     * Uses the same event id as logAdministrativeShutdown, but the environment is the first
     * binding, so the battery flag moves to second place.
     */
    public void logAdminShutdownStarted(long anEnvironment, boolean anOnBattery) {
        raise(AdministrativeShutdown.kOid, anEnvironment, anOnBattery);
    }

    public void logAdminShutdownPending(long anEnvironment, boolean anIsOSInitiated) {
        raise(AdminShutdownPending.kOid, anEnvironment, anIsOSInitiated);
    }

    public void logAdminShutdownPendingCancelled() {
        clear(AdminShutdownPending.kOid);
    }

    public void logShutdownStarting() {
        raise(ShutdownStarting.kOid);
    }

    /**
     * This overload's inactive event carries the environment and the battery flag instead of the
     * initiator flags.
     */
    public void logAdminShutdownCancelled(long anEnvironment, boolean anOnBattery) {
        post(AdministrativeShutdown.kOid, false, anEnvironment, anOnBattery);
    }

    public void logShutdownInProgress(String anEnvironment, String aDaemonType, long anOnBattery) {
        raise(ShutdownInProgress.kOid, anEnvironment, aDaemonType, anOnBattery);
    }

    /**
     * Both cases raise an event and neither clears one: true raises OSPowerSuspend, false raises
     * OSPowerResume.
     */
    public void logOSPowerSuspend(boolean aSuspending) {
        raise(aSuspending ? OSPowerSuspend.kOid : OSPowerResume.kOid);
    }

    public void logShutdownInProgressCancelled() {
        clear(ShutdownInProgress.kOid);
    }

    public void logOSShutdownStarted() {
        raise(OSShutdownStarted.kOid);
    }

    public void logFinalShutdown() {
        raise(FinalShutdown.kOid);
    }

    public void logPCBETurningOff() {
        raise(PCBEOutletTurningOff.kOid);
    }

    /**
     * The bindings are the command's getName() text followed by the outlet group's enum constant
     * name.
     */
    public void logOutletGroupCommanded(ISwitchedOutletGroup.OutletGroupCommand aCommand, ISwitchedOutletGroup.OutletGroup anOutletGroup) {
        raise(OutletShutdownCommanded.kOid, aCommand.getName(), anOutletGroup.name());
    }

    public void logDeviceVerifiedShutdown() {
        raise(DeviceVerifiedShutdown.kOid);
    }

    /**
     * The bindings are the group's enum name, then the old and the new turn-off delay, in that
     * order.
     */
    public void logPcbeOutletGroupToffDelayAdjusted(ISwitchedOutletGroup aGroup, int anOldTOffDelay, int aNewTOffDelay) {
        raise(OutletTurnOffDelayAdjusted.kOid, aGroup.getOutletGroup().name(), anOldTOffDelay, aNewTOffDelay);
    }

    /**
     * Battery life states come in raise/clear pairs on the same id. Raising one state here never
     * clears another, so any switch between states is left to the caller.
     */
    public void batteryLifeOkRaise() {
        raise(BatteryLifeOk.kOid);
    }

    public void batteryLifeOkClear() {
        clear(BatteryLifeOk.kOid);
    }

    public void batteryLifeNearEndRaise() {
        raise(BatteryLifeNearEnd.kOid);
    }

    public void batteryLifeNearEndClear() {
        clear(BatteryLifeNearEnd.kOid);
    }

    public void logExecutionDelayChangedEvent() {
        raise(ExecutionDelayChanged.kOid);
    }

    public void batteryLifeExceededRaise() {
        raise(BatteryLifeExceeded.kOid);
    }

    public void batteryLifeExceededClear() {
        clear(BatteryLifeExceeded.kOid);
    }

    public void batteryLifeNearEndAckRaise() {
        raise(BatteryLifeNearEndAck.kOid);
    }

    public void batteryLifeNearEndAckClear() {
        clear(BatteryLifeNearEndAck.kOid);
    }

    public void batteryLifeExceededAckRaise() {
        raise(BatteryLifeExceededAck.kOid);
    }

    public void batteryLifeExceededAckClear() {
        clear(BatteryLifeExceededAck.kOid);
    }

    /**
     * The runtime events below are only ever raised; none of them has a clear method here.
     */
    public void logInsufficientRuntimeEvent() {
        raise(InsufficientRuntimeAvailable.kOid);
    }

    public void logSufficientRuntimeEvent() {
        raise(SufficientRuntimeAvailable.kOid);
    }

    public void logLowRuntimeEvent() {
        raise(LowRuntimeRemaining.kOid);
    }

    public void logMonitoringStarted() {
        raise(MonitoringStarted.kOid);
    }

    public void logCommunicationNotEstablished() {
        raise(CommunicationNotEstablished.kOid);
    }

    /**
     * MessageFormat runs only when arguments are given, so text without arguments keeps braces and
     * single quotes literally. With arguments the pattern rules apply, e.g. "Group {0} off" with
     * {2} becomes "Group 2 off". The result is the event's single binding.
     */
    public void logText(String aText, Object[] someArgs) {
        String text = (someArgs == null || someArgs.length == 0) ? aText : java.text.MessageFormat.format(aText, someArgs);
        raise(TextEvent.kOid, text);
    }

    public void configFileInvalid() {
        raise(ConfigFileInvalid.kOid);
    }

    public void configFileChanged() {
        raise(ConfigFileChanged.kOid);
    }

    /**
     * The self-test flag is passed through as the only binding, and logBatteryReplaced uses the
     * same shape.
     */
    public void logBatteryNeedsReplacement(boolean aSelfTest) {
        raise(BatteryNeedsReplacing.kOid, aSelfTest);
    }

    public void logBatteryReplaced(boolean aSelfTest) {
        raise(BatteryReplaced.kOid, aSelfTest);
    }

    /**
     * The client address is the only binding, and logAddressUnlocked uses the same shape.
     */
    public void logAddressLockedOut(String anAddress) {
        raise(AddressLockedOut.kOid, anAddress);
    }

    public void logInvalidLogin() {
        raise(LogInvalidLogin.kOid);
    }

    public void logUserLoggedOff() {
        raise(LogUserLoggedOff.kOid);
    }

    public void logUserLoggedIn() {
        raise(LogUserLoggedIn.kOid);
    }

    public void logAddressUnlocked(String anAddress) {
        raise(AddressUnlocked.kOid, anAddress);
    }

    /** Asks the mailer on the data bus to send its test e-mail. */
    public void sendTestEmail() {
        // Writes TRUE to the TestEmail id on the data bus. Any exception, checked or not, is
        // logged and swallowed, so the caller gets no sign of a failure.
        try {
            theDataBus.set(TestEmail.kOid, Boolean.TRUE);
        } catch (Exception e) {
            theLogger.error("Test e-mail request failed: {}", e.toString());
        }
    }

    /**
     * Enabling and disabling use separate ids, and both are raised rather than one raised and one
     * cleared.
     */
    public void sendAudibleAlarmEnabled() {
        raise(AudibleAlarmEnabled.kOid);
    }

    public void sendAudibleAlarmDisabled() {
        raise(AudibleAlarmDisabled.kOid);
    }
}
