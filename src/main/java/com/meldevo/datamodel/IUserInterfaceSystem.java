/*
 * Declares control of the UPS user interface: the audible alarm setting by name or raw integer,
 * alarm schedule times and enable flags, the menu read-only setting and a short alarm test.
 * Schedule times are set as strings and read back as LocalTime, and most methods declare
 * DataModelException.
 */
package com.meldevo.datamodel;

import com.meldevo.util.configservice.ConfigurationKeys;

import java.time.LocalTime;
import java.util.ArrayList;

/**
 * User interface system
 */
public interface IUserInterfaceSystem {
    
    String getSelectedAudibleAlarmSettingValueName() throws DataModelException;
    
    ArrayList<String> getAudibleAlarmSettingValueNames();
    void setAudibleAlarmSettingByValueName( String rfe230Value ) throws DataModelException;
    
    boolean getMenuReadOnlyPermanentSetting() throws DataModelException;
    
    void toggleMenuReadOnlyPermanentSetting() throws DataModelException;
    
    void toggleAudibleAlarmSetting() throws DataModelException;
    
    Integer getSelectedAudibleAlarmSetting();
    
    void setAudibleAlarmSetting( int newAudibleAlarmValue ) throws DataModelException;
    
    void scheduleNextAudibleAlarmChange( boolean alarmEnabled );

    boolean startShortAlarmTest();
    void setAlarmAcknowledged() throws DataModelException;
    void stopAudibleAlarmSchedule();

    LocalTime getAudibleAlarmScheduleTime(ConfigurationKeys.AlarmSchedule schedule) throws DataModelException;
    /**
     * setAudibleAlarmScheduleTime takes a String, while getAudibleAlarmScheduleTime returns a
     * LocalTime. This method converts from the string form.
     */
    LocalTime parseAlarmScheduleTime(String time) throws DataModelException;
    void setAudibleAlarmScheduleTime(ConfigurationKeys.AlarmSchedule schedule, String audibleAlarmScheduleTime);
    Boolean isAlarmScheduleEnabled() throws DataModelException;
    boolean isAlarmOffDuringHibernation() throws DataModelException;
    
    void setAudibleAlarmScheduleEnabled(Boolean audibleAlarmScheduleEnabled);
    void setAlarmOffDuringHibernation(Boolean audibleAlarmScheduleEnabled);

    /**
     * Takes the same raw int as setAudibleAlarmSetting and also declares DataModelException.
     */
    void setAudibleAlarmSettingIfChanged(int newAudibleAlarmValue) throws DataModelException;
    Integer getUserInterfaceStatus();
}
