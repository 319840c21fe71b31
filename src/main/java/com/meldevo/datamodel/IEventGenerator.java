/*
 * Logs or raises the program's events: administrative and OS shutdown steps, outlet group
 * commands, battery life state changes, runtime warnings, monitoring and communication status,
 * config file changes, battery replacement, login and address lockout, and test email and audible
 * alarm notices. Battery life events come in raise and clear pairs, one pair for each lifetime
 * prediction state, so each state can be both shown and removed.
 */
package com.meldevo.datamodel;

public interface IEventGenerator {

    void logAdministrativeShutdown(boolean onBattery);

    void logAdminShutdownCancelled(long environment, boolean isOSInitiated, boolean isUPSInitiated);

    void logAdminShutdownStarted(long environment, boolean onBattery);

    void logAdminShutdownPending(long environment, boolean isOSInitiated);

    void logAdminShutdownPendingCancelled();

    void logShutdownStarting();

    /**
     * Overload of the cancelled event that takes an on-battery flag instead of which side started
     * the cancel.
     */
    void logAdminShutdownCancelled(long environment, boolean onBattery);

    void logShutdownInProgress(String environment, String daemonType, long onBattery);

    void logOSPowerSuspend(boolean suspending);

    void logShutdownInProgressCancelled();

    void logOSShutdownStarted();

    void logFinalShutdown();

    void logPCBETurningOff();

    void logOutletGroupCommanded(ISwitchedOutletGroup.OutletGroupCommand command,
            ISwitchedOutletGroup.OutletGroup outletGroup);

    void logDeviceVerifiedShutdown();

    void logPcbeOutletGroupToffDelayAdjusted(ISwitchedOutletGroup pcbeOutletGrp, int oldTOffDelay,
            int newTOffDelay);

    void batteryLifeOkRaise();

    void batteryLifeOkClear();

    void batteryLifeNearEndRaise();

    void batteryLifeNearEndClear();

    void logExecutionDelayChangedEvent();

    void batteryLifeExceededRaise();

    void batteryLifeExceededClear();

    void batteryLifeNearEndAckRaise();

    void batteryLifeNearEndAckClear();

    void batteryLifeExceededAckRaise();

    void batteryLifeExceededAckClear();

    void logInsufficientRuntimeEvent();

    void logSufficientRuntimeEvent();

    void logLowRuntimeEvent();

    void logMonitoringStarted();

	void logCommunicationNotEstablished();

	/**
	 * Free text logged with an argument array, for messages that have no dedicated method.
	 */
	void logText(String text, Object[] args);
	
	void configFileInvalid();

    void configFileChanged();

    void logBatteryNeedsReplacement(boolean selfTest);

    void logBatteryReplaced(boolean selfTest);

    void logAddressLockedOut(String address);

    void logInvalidLogin();

    void logUserLoggedOff();

    void logUserLoggedIn();

    void logAddressUnlocked(String address);

    void sendTestEmail();

    void sendAudibleAlarmEnabled();

    void sendAudibleAlarmDisabled();
}
