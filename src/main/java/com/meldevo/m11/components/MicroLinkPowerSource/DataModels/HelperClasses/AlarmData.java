/*
 * Holds an alarm's delay and zoned action time, which start unset as 0 and null and are read and
 * written through plain getters and setters that do no checking.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels.HelperClasses;

import java.time.ZonedDateTime;

public class AlarmData {

    private long delayTillActionTime = 0;
    private ZonedDateTime zonedActionTime = null;

    public long getDelayTillActionTime() {
        return delayTillActionTime;
    }

    public void setDelayTillActionTime(long delayTillActionTime) {
        this.delayTillActionTime = delayTillActionTime;
    }

    public ZonedDateTime getZonedActionTime() {
        return zonedActionTime;
    }

    public void setZonedActionTime(ZonedDateTime zonedActionTime) {
        this.zonedActionTime = zonedActionTime;
    }
}
