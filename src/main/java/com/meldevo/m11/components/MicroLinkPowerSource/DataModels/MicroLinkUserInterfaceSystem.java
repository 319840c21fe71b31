/*
 * Manages a UPS user-interface collection: the audible alarm setting in the low two bits of usage
 * "3A", a menu read-only bit in the same usage, status "3F", an alarm test on "3B" and an alarm
 * acknowledge command. The alarm schedule settings (start and end times, schedule enabled, alarm
 * off during hibernation) live in the "Alarm" configuration section; each getter writes a default
 * back when the key is missing. scheduleNextAudibleAlarmChange cancels the pending task,
 * optionally forces the alarm to match the schedule now, and works out the seconds to the nearer
 * of the next start or end boundary, with spring DST adjustments. It then schedules a
 * ChangeAudibleAlarmRunnable on ThreadService. Public methods are synchronized on the instance,
 * which guards the single pending task handle they share.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;
import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.datamodel.IUserInterfaceSystem;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.HelperClasses.AlarmData;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.HelperClasses.ChangeAudibleAlarmRunnable;
import com.meldevo.util.configservice.ConfigurationKeys;
import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.ConversionException;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;
import com.meldevo.util.threadpool.ThreadService;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.zone.ZoneOffsetTransition;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MicroLinkUserInterfaceSystem extends AbstractCollectionDataModel implements IUserInterfaceSystem {

    private static Logger logger = LogManager.getLogger(MicroLinkUserInterfaceSystem.class);

    /**
     * Added to every computed delay: getDelay aims at second 1 of the boundary minute, so the task
     * fires about three seconds into that minute, after the boundary has passed.
     */
    private static final int TIME_BUFFER_SECONDS = 2;
    /**
     * The default window runs from 22:00 to 09:00, crossing midnight; both defaults are written
     * back to the configuration the first time they are needed.
     */
    private static final String DEFAULT_ALARM_SCHEDULE_START = "22:00";
    private static final String DEFAULT_ALARM_SCHEDULE_END = "09:00";

    /**
     * Handle of the one pending schedule task, replaced on each scheduling call;
     * stopAudibleAlarmSchedule cancels it but leaves the reference in place.
     */
    private ScheduledFuture<?> changeAlarmHandle;

    public MicroLinkUserInterfaceSystem(IMicroLinkSlave microLinkSlave) {
        super(microLinkSlave, "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='UserInterfaceSystem']/fqun");
    }

    /**
     * Reads the HH:mm text stored under the enum's name in the "Alarm" section, storing and using
     * the default when it is missing. Any failure, including a badly formatted time from
     * parseAlarmScheduleTime, is recorded as an invalid value for that key and rethrown wrapped in
     * DataModelException.
     */
    public synchronized LocalTime getAudibleAlarmScheduleTime(ConfigurationKeys.AlarmSchedule alarmSchedule) throws DataModelException {
        logger.debug("Called getAudibleAlarmScheduleTime for {}", alarmSchedule);

        String ret = null;
        LocalTime scheduledTimeValue = null;

        ConfigurationManager configurationManager = ConfigurationService.getInstance().getConfigurationManager();

        try {
            ret = configurationManager.getString("Alarm", alarmSchedule.toString());
            if (null == ret) {
                if (ConfigurationKeys.AlarmSchedule.START == alarmSchedule) {
                    ret = DEFAULT_ALARM_SCHEDULE_START;
                } else {
                    ret = DEFAULT_ALARM_SCHEDULE_END;
                }
                // Writing the default goes through setAudibleAlarmScheduleTime, so it also clears
                // the "Alarm" entries of the "Errors" section.
                setAudibleAlarmScheduleTime(alarmSchedule, ret);
            }
            scheduledTimeValue = parseAlarmScheduleTime(ret);
        } catch (Exception e) {
            logINIError(alarmSchedule);
            throw new DataModelException(e);
        }

        return scheduledTimeValue;
    }

    public synchronized ArrayList<String> getAudibleAlarmSettingValueNames() {
        logger.debug("Called getAudibleAlarmSettingValueNames");
        // Mask 3 is the same mask that isolates the two alarm setting bits in
        // getSelectedAudibleAlarmSetting.
        return getSupportedUsageValueNames("3A", 3);
    }

    public synchronized String getSelectedAudibleAlarmSettingValueName() throws DataModelException {
        logger.debug("Called getSelectedAudibleAlarmSettingValueName");
        return getUsageValueName("3A", 3);
    }

    public synchronized Integer getSelectedAudibleAlarmSetting() {
        logger.debug("Called getSelectedAudibleAlarmSetting");

        Integer ret = null;
        IUsageData usageData = getData("3A");
        if (null != usageData) {
            // Keeps only the two alarm bits, so a raw value of 0x1002 gives 2; the result is null
            // when usage "3A" has no data.
            ret = usageData.toInteger() & 3;
        }

        return ret;
    }

    /**
     * A missing key yields false, which is also stored. Conversion and missing-element errors are
     * reported as an invalid value and then wrapped; other exceptions propagate unchanged.
     */
    @Override
    public synchronized boolean isAlarmOffDuringHibernation() throws DataModelException {

        logger.debug("Called isAlarmOffDuringHibernation");

        ConfigurationManager configurationManager = ConfigurationService.getInstance().getConfigurationManager();
        Boolean alarmOffDuringHibernation = null;

        try {
            alarmOffDuringHibernation = configurationManager.getBoolean("Alarm", "AlarmOffDuringHibernation");
            if (null == alarmOffDuringHibernation) {
                alarmOffDuringHibernation = false;
                setAlarmOffDuringHibernation(alarmOffDuringHibernation);
            }
        } catch (ConversionException | NoSuchElementException e) {
            ConfigurationService.getInstance().getApplicationErrorHandler().put("Alarm",
                "invalid.value", "Alarm",
                "AlarmOffDuringHibernation");
            throw new DataModelException("Cannot get alarm disabled during hibernation from ini file");
        }

        return alarmOffDuringHibernation;
    }

    /**
     * Same pattern as isAlarmOffDuringHibernation: the returned Boolean is non-null, and false is
     * stored when the key is absent.
     */
    @Override
    public synchronized Boolean isAlarmScheduleEnabled() throws DataModelException {
        logger.debug("Called isAlarmScheduleEnabled");

        ConfigurationManager configurationManager = ConfigurationService.getInstance().getConfigurationManager();
        Boolean alarmScheduleEnabled = null;

        try {
            alarmScheduleEnabled = configurationManager.getBoolean("Alarm", "AlarmScheduleEnabled");
            if (null == alarmScheduleEnabled) {
                alarmScheduleEnabled = false;
                setAudibleAlarmScheduleEnabled(alarmScheduleEnabled);
            }
        } catch (ConversionException | NoSuchElementException e) {
            ConfigurationService.getInstance().getApplicationErrorHandler().put("Alarm",
                "invalid.value", "Alarm",
                "AlarmScheduleEnabled");
            throw new DataModelException("Cannot get alarm scheduled from ini file");
        }

        return alarmScheduleEnabled;
    }

    public synchronized LocalTime parseAlarmScheduleTime(String timeString) throws DataModelException {
        logger.debug("Called parseAlarmScheduleTime");
        // STRICT resolution with "HH:mm" demands two-digit hours from 00 to 23 and two-digit
        // minutes, so "24:00" and "9:00" both fail and are reported as DataModelException.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm").withResolverStyle(ResolverStyle.STRICT);
        try {
            return LocalTime.parse(timeString, formatter);
        } catch (Exception e) {
            logger.error("Invalid Alarm Schedule time ({}), should be HH:mm. Exception: {}", timeString, e);
            throw new DataModelException("Invalid Alarm Schedule time (" + timeString + "), should be HH:mm.");
        }
    }

    /**
     * Cancelling comes first, so at most one change task is pending after this call, including
     * when scheduling stops early because of a disabled schedule or invalid times.
     */
    @Override
    public synchronized void scheduleNextAudibleAlarmChange(boolean checkFirst) {

        // ensure any previously scheduled change is cancelled
        stopAudibleAlarmSchedule();

        try {
            if (isAlarmScheduleEnabled()) {

                LocalTime startTimeFromStorage = getAudibleAlarmScheduleTime(ConfigurationKeys.AlarmSchedule.START);
                LocalTime endTimeFromStorage = getAudibleAlarmScheduleTime(ConfigurationKeys.AlarmSchedule.END);

                if (null != startTimeFromStorage && null != endTimeFromStorage) {

                    LocalTime endTime = endTimeFromStorage;

                    // Equal start and end times give an empty window; this is reported against the
                    // END key and no task is scheduled.
                    if (startTimeFromStorage.equals(endTimeFromStorage)) {
                        logINIError(ConfigurationKeys.AlarmSchedule.END);
                    } else {

                        ZoneId zoneID = ZoneId.systemDefault();
                        ZonedDateTime now = ZonedDateTime.now(zoneID);

                        // The one-time check sets the alarm to the state the current time calls
                        // for, since the scheduled task only acts at the next boundary.
                        if (checkFirst) {
                            checkAudibleAlarmMatchesSchedule(startTimeFromStorage, endTimeFromStorage, now);
                        }

                        logger.debug("Getting delay from now {} to startTime from storage {}", now, startTimeFromStorage);
                        AlarmData startData = getDelay(startTimeFromStorage, now);

                        logger.debug("Getting delay from now {} to endTime from storage {}", now, endTimeFromStorage);

                        // The zoned start time from getDelay can land later than the stored hour
                        // when it falls in a spring gap; the end time is shifted by the same
                        // number of hours.
                        endTime = updateEndTimeIfStartTimeIsSpringDST(startData, startTimeFromStorage, endTimeFromStorage);

                        logger.debug("EndTime after updateEndTimeIfStartTimeIsSpringDST {}", endTime);

                        endTime = updateEndTimeForSpringDST(zoneID, now, endTime);

                        logger.debug("EndTime after updateEndTimeForSpringDST {}", endTime);

                        AlarmData endData = getDelay(endTime, now);

                        long startDelay = startData.getDelayTillActionTime();
                        long endDelay = endData.getDelayTillActionTime();

                        logger.debug("Start delay {} end delay {}", startDelay, endDelay);

                        long delay;
                        ConfigurationKeys.AlarmSchedule action = ConfigurationKeys.AlarmSchedule.START;
                        // The nearer boundary wins, and a tie goes to START. For example, with now
                        // 20:00:00 and a 22:00 to 09:00 window, start is 7201s away and end is
                        // 46801s away, so START is scheduled after 7203s.
                        if (endDelay < startDelay) {
                            delay = endDelay;
                            action = ConfigurationKeys.AlarmSchedule.END;
                        } else {
                            delay = startDelay;
                        }

                        delay += TIME_BUFFER_SECONDS; // Add a small amount of time to ensure the action time is met

                        logger.debug("Scheduling Disable Alarm Thread for {} with delay of {}", action, delay);

                        // The new handle replaces the one cancelled at the top of this method.
                        changeAlarmHandle = ThreadService.schedule(new ChangeAudibleAlarmRunnable(this, action), delay, TimeUnit.SECONDS);
                    }
                } else {
                    logger.error("Did not run schedule due to missing values");
                }
            } else {
                logger.debug("Not running - audible alarm schedule disabled");
            }
        } catch (DataModelException e) {
            logger.error("Did not run schedule due to invalid values");
        }
        logger.trace("Finished scheduleNextAudibleAlarmChange");
    }

    /**
     * If the start time falls inside a spring gap, ZonedDateTime.withHour moves it forward by the
     * gap length. For example, a stored 02:30 becomes 03:30 when the gap is 02:00 to 03:00, so a
     * 09:00 end becomes 10:00. LocalTime.plusHours wraps past midnight.
     */
    private LocalTime updateEndTimeIfStartTimeIsSpringDST(AlarmData startData, LocalTime startTimeFromStorage, LocalTime endTimeFromStorage) {
        LocalTime endTime;
        int adjustedStartHour = startData.getZonedActionTime().getHour();
        logger.debug("start Hour ini: {} adjustedStartHour: {}", startTimeFromStorage.getHour(), adjustedStartHour);
        endTime = endTimeFromStorage;
        if (adjustedStartHour > startTimeFromStorage.getHour()) {
            int hoursAdjustment = adjustedStartHour - startTimeFromStorage.getHour();
            logger.debug("Adjusting end Hour as start hour changed, before: {}", endTime);
            endTime = endTime.plusHours(hoursAdjustment);
            logger.debug("Adjusting end Hour, after: {} adjustment: {}", endTime, hoursAdjustment);
        }
        return endTime;
    }

    private LocalTime updateEndTimeForSpringDST(ZoneId zoneID, ZonedDateTime now, LocalTime endTime) {
        // Move the end time past the Spring DST gap if it falls on it today
        ZonedDateTime yesterday = now.minusDays(1);
        // Searching from one day back finds a transition that may already have happened today, not
        // only future ones.
        ZoneOffsetTransition trans = zoneID.getRules().nextTransition(yesterday.toInstant());
        logger.debug("Next Transition: {}", trans);
        if (trans != null && trans.isGap() && trans.getDateTimeAfter().getDayOfYear() == now.getDayOfYear()) {
            logger.debug("Is day of Spring DST transition");
            // The transition instant in the zone reads as the first valid local time after the
            // gap, so a 02:00 to 03:00 gap gives hour 3.
            ZonedDateTime  transitionZDT = trans.getInstant().atZone(zoneID);
            int springDSTHour = transitionZDT.getHour();
            logger.debug("endTime.getHour(): {}, springDSTHour: {}", endTime.getHour(), springDSTHour);
            // Compare adjusted endTime to springDSTHour. If equal then set endTime + 1 hour
            // as this time is during Spring DST and will appear to be the same as
            // the endTime that follows, which is what we don't want to happen
            if (endTime.getHour() == springDSTHour) {
                endTime = endTime.plusHours(1);
                logger.debug("Added hour to end time as end time is same as Spring DST transition time");
            }
        } else {
            logger.debug("Not day of Spring DST transition");
        }
        return endTime;
    }

    /**
     * The value is passed straight to the configuration without checks.
     */
    public synchronized void setAlarmOffDuringHibernation(Boolean alarmOffDuringHibernation) {
        logger.debug("Called setAlarmOffDuringHibernation");

        ConfigurationService.getInstance().getConfigurationManager().setProperty("Alarm", "AlarmOffDuringHibernation",
            alarmOffDuringHibernation);
    }

    /**
     * Stores the flag that isAlarmScheduleEnabled reads back.
     */
    public synchronized void setAudibleAlarmScheduleEnabled(Boolean enabled) {
        logger.debug("Called setAudibleAlarmScheduleEnabled");

        ConfigurationService.getInstance().getConfigurationManager().setProperty("Alarm", "AlarmScheduleEnabled", enabled);
    }

    public synchronized void setAudibleAlarmScheduleTime(ConfigurationKeys.AlarmSchedule alarmSchedule, String scheduledTimeValue) {
        logger.debug("Called setAudibleAlarmScheduleTime for {} with time {}", alarmSchedule, scheduledTimeValue);
        ConfigurationManager configurationManager = ConfigurationService.getInstance().getConfigurationManager();
        // Clearing the "Alarm" error entries before storing means earlier invalid-value reports do
        // not persist once a new time is set.
        configurationManager.clearProperties("Errors", "Alarm");
        configurationManager.setProperty("Alarm", alarmSchedule.toString(), scheduledTimeValue);
    }

    /**
     * Writes the two low bits of "3A", then reports the change: 1 sends an enabled event and 2 a
     * disabled event. Any other value is still written but only logged. A missing EventGenerator
     * is logged, not thrown.
     */
    public synchronized void setAudibleAlarmSetting(int alarmSettingValue) throws DataModelException {
        logger.debug("Called setAudibleAlarmSetting");
        // 65532 keeps every bit except the two alarm setting bits
        addData("3A", alarmSettingValue, 65532);
        IEventGenerator eventGenerator = (IEventGenerator) DataModelRegistry.getDataModel(IEventGenerator.class);
        if (null == eventGenerator) {
            logger.error("Cannot retrieve EventGenerator Data Model from DataModelRegistry");
        } else if (1 == alarmSettingValue) {
            eventGenerator.sendAudibleAlarmEnabled();
        } else if (2 == alarmSettingValue) {
            eventGenerator.sendAudibleAlarmDisabled();
        } else {
            logger.error("Unsupported action, not sending Event");
        }
    }

    @Override
    public synchronized void setAudibleAlarmSettingIfChanged(int alarmSettingValue) throws DataModelException {
        // A null current setting (no "3A" data) never matches, so the write always happens in that
        // case.
        Integer currentAlarmSetting = getSelectedAudibleAlarmSetting();
        if (null != currentAlarmSetting && currentAlarmSetting == alarmSettingValue) {
            logger.debug("No action taken as alarm already in desired state {}", alarmSettingValue);
        } else {
            logger.debug("Setting alarm on UPS to desired state {}", alarmSettingValue);
            setAudibleAlarmSetting(alarmSettingValue);
        }
    }

    public synchronized void setAudibleAlarmSettingByValueName(String valueName) throws DataModelException {
        logger.debug("Called setAudibleAlarmSettingByValueName with {}", valueName);
        // Uses the same mask as setAudibleAlarmSetting, but no audible alarm event is sent on this
        // path.
        addUsageValueByName("3A", valueName, 65532);
    }

    public synchronized void stopAudibleAlarmSchedule() {
        logger.debug("Called stopDisableAlarmSchedule, changeAlarmHandle: {}", changeAlarmHandle);
        if (null != changeAlarmHandle) {
            // cancel(true) may interrupt a task that is already running; cancelling a finished
            // task has no effect.
            changeAlarmHandle.cancel(true);
        }
    }

    /**
     * Setting 2 switches to 1, and any other value (0, 1 or 3) switches to 2; nothing changes when
     * "3A" has no data.
     */
    public synchronized void toggleAudibleAlarmSetting() throws DataModelException {
        logger.debug("Called toggleAudibleAlarmSetting");
        Integer currentAlarmSetting = getSelectedAudibleAlarmSetting();
        if (null != currentAlarmSetting) {
            if (2 == currentAlarmSetting) {
                setAudibleAlarmSetting(1);
            } else {
                setAudibleAlarmSetting(2);
            }
        }
    }

    public synchronized boolean getMenuReadOnlyPermanentSetting() throws DataModelException {
        logger.debug("Called getMenuReadOnlyPermanentSetting()");
        boolean isSet = false;
        IUsageData usageData = getData("3A");
        if (null != usageData) {
            // Tests bit 12 (0x1000) of "3A"; the result is false when there is no data.
            if ((usageData.toInteger() & 0x1000) == 0x1000) {
                isSet = true;
            }
        }
        return isSet;
    }

    public synchronized void toggleMenuReadOnlyPermanentSetting() throws DataModelException {
        logger.debug("Called toggleMenuReadOnlyPermanentSetting()");
        flipBitUsageValueByName("3A", "MenuReadOnlyPermanent");
    }

    public synchronized Integer getUserInterfaceStatus() {
        logger.debug("Called getUserInterfaceStatus");
        Integer ret = null;
        // Returns the raw "3F" value without masking, or null when there is no data.
        IUsageData usageData = getData("3F");
        if (null != usageData) {
            ret = usageData.toInteger();
        }
        return (ret);
    }

    public synchronized boolean startShortAlarmTest() {
        logger.debug("Called startShortAlarmTest");
        boolean ret = false;
        try {
            // Failure is logged and reported as false instead of being thrown.
            setData("3B", 1);
            ret = true;
        } catch (DataModelException dme) {
            logger.debug("startShortAlarmTest() - faled: {}", dme);
        }
        return (ret);
    }

    public synchronized void setAlarmAcknowledged() throws DataModelException {
        logger.debug("Called setAlarmAcknowledged");
        // Writes 32 to the UserInterfaceCommand_BF usage, addressed by its full XPath rather than
        // a short usage name.
        setDataUsingXPath("/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='UserInterfaceSystem']/usage[@name='UserInterfaceCommand_BF']/fqun",
            32);
    }

    /**
     * Builds today's start and end at second 1. A same-day window disables the alarm only between
     * them. For a window crossing midnight, the alarm is disabled either after yesterday's start
     * and before today's end (for example 07:00 with 22:00 to 09:00) or after today's start and
     * before tomorrow's end (for example 23:30).
     */
    private void checkAudibleAlarmMatchesSchedule(LocalTime startTime, LocalTime endTime, ZonedDateTime now) {

        // Perform one time check
        ZonedDateTime startZDT = now.withHour(startTime.getHour()).withMinute(startTime.getMinute()).withSecond(1).withNano(0);
        ZonedDateTime endZDT = now.withHour(endTime.getHour()).withMinute(endTime.getMinute()).withSecond(1).withNano(0);
        boolean shouldBeDisabledNow = false;
        if (now.isAfter(startZDT) && now.isBefore(endZDT)) {
            shouldBeDisabledNow = true;
        } else if (endZDT.isBefore(startZDT)) {
            // This means crossing midnight
            if (now.isAfter(startZDT.minusDays(1)) && now.isBefore(endZDT)) {
                // Then after midnight again until endZDT plus 1 day
                shouldBeDisabledNow = true;
            } else {
                ZonedDateTime endZDTPlusS1Days = endZDT.plusDays(1);
                if (now.isAfter(startZDT) && now.isBefore(endZDTPlusS1Days)) {
                    shouldBeDisabledNow = true;
                }
            }
        }
        logger.debug("Performing one time check, now: {}, startTime: {}, endTime: {}, shouldBeDisabled: {}", now, startZDT, endZDT,
            shouldBeDisabledNow);

        try {
            // Inside the window means setting 2 (disabled) and outside means 1 (enabled);
            // setAudibleAlarmSettingIfChanged skips the device write when the alarm already
            // matches.
            if (shouldBeDisabledNow) {
                logger.debug("Disabling alarm");
                setAudibleAlarmSettingIfChanged(2);
            } else {
                logger.debug("Enabling alarm");
                setAudibleAlarmSettingIfChanged(1);
            }
        } catch (DataModelException e) {
            logger.error("Unable to set audible alarm: {}", e);
        }
    }

    /**
     * An action time at or before the current hour and minute moves to tomorrow. For example, now
     * 21:59:30 with action 22:00 gives 22:00:01, a delay of 31s, while now 22:00:10 targets
     * tomorrow. Duration counts real seconds, so a DST day adds or loses an hour.
     */
    private AlarmData getDelay(LocalTime actionTimeFromIni, ZonedDateTime now) {
        AlarmData ret = new AlarmData();
        int daysToAdd = 0;
        int hourNow = now.getHour();
        int actionTimeFromIniHour = actionTimeFromIni.getHour();
        int actionTimeFromIniMinute = actionTimeFromIni.getMinute();
        if (hourNow > actionTimeFromIniHour
            || (hourNow == actionTimeFromIniHour && now.getMinute() >= actionTimeFromIniMinute)) {
            daysToAdd = 1;
        }
        logger.debug("daysToAdd {}, hourNow {}, actionTimeFromIni {}", daysToAdd, hourNow, actionTimeFromIniHour);
        ZonedDateTime later = now.plusDays(daysToAdd).withHour(actionTimeFromIniHour).withMinute(actionTimeFromIniMinute).withSecond(1).withNano(0);
        long secondsBetween = Duration.between(now, later).getSeconds();

        logger.debug("Delay until {} is {}", later, secondsBetween);
        ret.setZonedActionTime(later);
        ret.setDelayTillActionTime(secondsBetween);
        return ret;
    }

    /**
     * Records an invalid-value entry under "Alarm" for the given schedule key; callers decide
     * whether to throw.
     */
    private void logINIError(ConfigurationKeys.AlarmSchedule alarmSchedule) {
        ConfigurationService.getInstance().getApplicationErrorHandler().put("Alarm",
            "invalid.value", "Alarm", alarmSchedule);
    }
}
