/*
 * When run, this task turns the audible alarm setting off for a START schedule entry and on for
 * any other entry, but only while UPS communication is established. Afterwards it always asks the
 * user interface system to schedule the next audible alarm change. A failed data model lookup is
 * logged and does not stop that rescheduling.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels.HelperClasses;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.datamodel.IUserInterfaceSystem;
import com.meldevo.util.configservice.ConfigurationKeys;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeAudibleAlarmRunnable implements Runnable {

    private static final Logger logger = LogManager.getLogger(ChangeAudibleAlarmRunnable.class);
    private IUserInterfaceSystem userInterfaceSystem;
    private ConfigurationKeys.AlarmSchedule startOrEnd;

    public ChangeAudibleAlarmRunnable(IUserInterfaceSystem userInterfaceSystem, ConfigurationKeys.AlarmSchedule startOrEnd) {
        this.userInterfaceSystem = userInterfaceSystem;
        this.startOrEnd = startOrEnd;
    }

    @Override
    public void run() {
        ZonedDateTime startTime = ZonedDateTime.now(ZoneId.systemDefault());
        logger.debug("Started CheckAudibleAlarmRunnable, now: {}", startTime);
        try {
            // The registry result is cast to IUPSStatus; if the lookup throws DataModelException,
            // both branches are skipped and control goes to the catch.
            if(((IUPSStatus) DataModelRegistry.getDataModel(IUPSStatus.class)).isCommunicationEstablished()) {
                // 2 = disabled, 1 = enabled
                if (startOrEnd == ConfigurationKeys.AlarmSchedule.START) {
                    logger.debug("Disabling alarm");
                    userInterfaceSystem.setAudibleAlarmSettingIfChanged(2);
                } else {
                    logger.debug("Enabling alarm");
                    userInterfaceSystem.setAudibleAlarmSettingIfChanged(1);
                }
            } else {
                logger.warn("No action taken as no comms");
            }
        } catch (DataModelException e) {
            logger.error("Could not change audible alarm setting: {}", e);
        }

        // This runs after the try on every path, whether the setting changed, comms were down or
        // the lookup failed, so the alarm schedule keeps moving forward.
        userInterfaceSystem.scheduleNextAudibleAlarmChange(false);

        ZonedDateTime endTime = ZonedDateTime.now(ZoneId.systemDefault());
        logger.trace("Finished CheckAudibleAlarmRunnable, now: {}", endTime);
    }
}
