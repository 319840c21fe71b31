package com.meldevo.datamodel;

import com.meldevo.m11.arch.datasource.IDataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class represents the Battery System instrumentation.
 *
 */
public interface IBatterySystem {

    /**
     * Each state has a matching raise and clear pair in IEventGenerator. The ACK variants pair
     * with the batteryLife*AckRaise and batteryLife*AckClear methods.
     */
    public enum BatteryLifeTimePredictionState {
        OK, NEAR_END, NEAR_END_ACK, EXCEEDED, EXCEEDED_ACK
    }

    // Mapping keys
    public static final String BATTERY_SYSTEM_KEY = "batterySystem";

    Integer getEventCounter() throws DataModelException;

    Integer getRuntimeRemaining() throws DataModelException;

    /**
     * Decimal-point location companion to the internal temperature reading. Read it together with
     * the value it belongs to.
     */
    Integer getInternalTemperatureDecPointLocation() throws DataModelException;

    Double getTemperature() throws DataModelException;

    Double getStateOfChargePct() throws DataModelException;

    Integer getStateOfChargePctDecPointLocation() throws DataModelException;

    String getStateOfChargePctUnits();

    Double getVoltageDC() throws DataModelException;

    /**
     * Unlike the other live readings, this one declares no DataModelException.
     */
    Integer getVoltageDCDecPointLocation();

    boolean isTimeOnBatteryThresholdSupported();

    Integer getTimeOnBatteryThreshold();

    /**
     * Takes a primitive int while the getter returns Integer, so a value read as null cannot be
     * passed back unchanged.
     */
    void setTimeOnBatteryThreshold(int timeOnBatteryThreshold);

    /**
     * The bounds are Double although the setting itself is Integer.
     */
    Double getTimeOnBatteryThresholdMin();

    Double getTimeOnBatteryThresholdMax();

    Integer getTimeOnBattery();

    /**
     * Returns primitive float while the setter takes a boxed Float. The same pattern holds for the
     * exceeded threshold.
     */
    float getInternalTempWarningThreshold();

    void setInternalTempWarningThreshold(Float internalTempWarningThreshold);

    float getInternalTempExceededThreshold();

    void setInternalTempExceededThreshold(Float internalTempExceededThreshold);

    boolean isLowRuntimeWarningSettingSupported();

    Double getLowRuntimeWarningSettingMin();

    Double getLowRuntimeWarningSettingMax();

    String getLowRuntimeWarningSettingUnits();

    Integer getLowRuntimeWarningSetting();

    /**
     * Takes primitive int; the min and max bounds above are Double.
     */
    void setLowRuntimeWarningSetting(int lowRuntimeWarningSetting);

    void setDataSource(IDataSource dataSource);

    /**
     * @return bitfield value. 0 if replace battery test status does not report a bit field value.
     */
    int getReplaceBatteryTestStatusBFValue();

    /**
     * String-list form of the same status whose bitfield is returned above.
     */
    ArrayList<String> getReplaceBatteryTestStatusString();

    String getReplaceBatteryTestStatusFromPS();

    /**
     * Reports the outcome as a boolean instead of throwing.
     */
    boolean setReplaceBatteryTestStatusInPS(String replaceBatteryTestStatus);

    Date getLastSelfTestDate();

    void setLastSelfTestDate(Date lastSelfTestDate);

    /**
     * @return bitfield value. 0 if RTC test status does not report a bit field value.
     */
    int getRunTimeCalibrationStatusBFValue();

    ArrayList<String> getRunTimeCalibrationStatusString();

    /**
     * Returns primitive int while the matching setter takes Integer.
     */
    int getRunTimeCalibrationTestStatusFromPS();

    boolean setRunTimeCalibrationTestStatusInPS(Integer runTimeCalibrationTestStatus);

    /**
     * The test commands report their result as a boolean and declare no checked exception.
     */
    boolean startReplaceBatteryTest();

    boolean startRunTimeCalibrationTest();

    boolean abortRunTimeCalibrationTest();

    Date getLastRunTimeCalibrationTestDate();

    /**
     * The setter name omits Test, unlike getLastRunTimeCalibrationTestDate, so search for both
     * names when tracing this date.
     */
    void setLastRunTimeCalibrationDate(Date lastRunTimeCalibrationDate);

    boolean isBatteryTestIntervalSettingSupported();

    ArrayList<String> getBatteryTestIntervalSettingValues();

    String getBatteryTestIntervalSettingValueName();

    /**
     * Expects one of the names returned by getBatteryTestIntervalSettingValues.
     */
    void setBatteryTestIntervalSettingByValueName(String valueName);

    Integer getTotalTime() throws DataModelException;

    Integer getExternalBatteryPacks() throws DataModelException;

    void setExternalBatteryPacks(Integer externalBatteryPacks) throws DataModelException;

    Integer getExternalBatteryPackMax() throws DataModelException;

    Integer getExternalBatteryPackMin() throws DataModelException;

    String getExternalBatteryPackSKU() throws DataModelException;

    Integer getInternalBatteryPacks() throws DataModelException;

    void setInternalBatteryPacks(Integer value) throws DataModelException;

    String getInternalBatteryPackSKU() throws DataModelException;

    ArrayList<IBatteryModule> getBatteryFrames() throws DataModelException;

    /**
     * Frames are addressed by int index here, whereas IBatteryModule exposes its frame index as a
     * boxed Integer.
     */
    void setBatteryFrameInstallationDate(int index, Date installationDate) throws DataModelException;

    Date getBatteryFrameReplacementDate(int frameIndex) throws DataModelException;

    /**
     * Gets battery frame error array, including internal and external frames if requested. If
     * includeExternal true then may return two battery frame error arrays glommed together.
     */
    ArrayList<String> getBatteryFrameErrors(int frameIndex, boolean includeExternal) throws DataModelException;

    ArrayList<String> getBatteryFrameHealth(int frameIndex) throws DataModelException;

    /**
     * Cartridges are addressed by frame index first, then by cartridge index within that frame.
     */
    ArrayList<String> getBatteryCartridgeErrors(int frameIndex, int cartridgeIndex) throws DataModelException;

    ArrayList<String> getBatteryCartridgeHealth(int frameIndex, int cartridgeIndex) throws DataModelException;

    Date getBatteryCartridgeInstallationDate(int frameIndex, int cartridgeIndex) throws DataModelException;

    Date getBatteryCartridgeReplacementDate(int frameIndex, int cartridgeIndex) throws DataModelException;

    Date getTopLevelInstallationDate() throws DataModelException;

    void setBatteryCartridgeInstallationDate(int frameIndex, int cartridgeIndex, Date installationDate)
            throws DataModelException;

    /**
     * Method to get battery cartridge objects for a frame.
     * 
     * If includeDisconnectedCartridges is FALSE, will return only the battery cartridges that are
     * present in a frame and will NOT return the expected battery cartridges that are anticipated
     * in the frame SKU but are not present. If includeDisconnectedCartridges is TRUE, will return
     * battery cartridges that are both present and the battery cartridges that are expected but are
     * not present based on the frame SKU.
     */
    ArrayList<IBatteryCartridge> getBatteryCartridgesPerFrame(int frameIndex, boolean includeDisconnectedCartridges)
            throws DataModelException;

    /**
     * Unlike the frame and cartridge getters around it, this declares no DataModelException.
     */
    int getNumberOfBatteryCartridgesPerFrame(int frameIndex);

    void setLastBatteryReplacementDate(Date replacedDate) throws DataModelException;

    Date getTopLevelReplacementDate() throws DataModelException;

    /**
     * Gets the alarmNotificationSetting from the UPS device in minutes.
     * 
     * @return alarmNotificationSetting remaining value.
     * @throws DataModelException
     *             if there is an error accessing the instrumentation
     */
    Integer getAlarmNotificationSetting() throws DataModelException;

    /**
     * Gets the maximum event notification from the UPS device in minutes.
     * 
     * @return maximum event notification value.
     * @throws DataModelException
     *             if there is an error accessing the instrumentation
     */
    Integer getAlarmNotificationSettingMax() throws DataModelException;

    /**
     * Gets the minimum event notification from the UPS device in minutes.
     * 
     * @return minimum event notification value.
     * @throws DataModelException
     *             if there is an error accessing the instrumentation
     */
    Integer getAlarmNotificationSettingMin() throws DataModelException;

    /**
     * Gets the alarm reminder interval setting from the UPS device.
     * 
     * @return reminder interval setting.
     * @throws DataModelException
     *             if there is an error accessing the instrumentation
     */
    Integer getAlarmReminderIntervalSetting() throws DataModelException;

    /**
     * Returns a list of states rather than a single state.
     */
    ArrayList<BatteryLifeTimePredictionState> getTopLevelBatteryLifeTimeStatus();

    /**
     * Gets the maximum alarm reminder interval setting from the UPS device.
     * 
     * @return maximum reminder interval setting.
     * @throws DataModelException
     *             if there is an error accessing the instrumentation
     */
    Integer getAlarmReminderIntervalSettingMax() throws DataModelException;

    /**
     * Gets the minimum alarm reminder interval setting from the UPS device.
     * 
     * @return minimum reminder interval setting.
     * @throws DataModelException
     *             if there is an error accessing the instrumentation
     */
    Integer getAlarmReminderIntervalSettingMin() throws DataModelException;

    /**
     * Sets the alarm notification setting from the UPS device.
     * 
     * @param alarmNotificationSetting
     *            The alarm notification value to set in the UPS
     *            time unit is in min.
     * @throws DataModelException
     *             if there is an error accessing the instrumentation
     */
    void setAlarmNotificationSetting(Integer alarmNotificationSetting) throws DataModelException;

    /**
     * Sets the alarm reminder interval setting from the UPS device.
     * 
     * @param alarmReminderIntervalSetting
     *            The alarm reminder interval value to set in the UPS
     * @throws DataModelException
     *             if there is an error accessing the instrumentation
     */
    void setAlarmReminderIntervalSetting(Integer alarmReminderIntervalSetting) throws DataModelException;

    /**
     * Technically if there are no battery then all of them need to be replaced...
     *
     * @return true if all batteries disconnected, false otherwise
     * @throws DataModelException
     */
    boolean isAllBatteriesDisconnected() throws DataModelException;

    boolean isBatteryReplacementRequired() throws DataModelException;

    /**
     * @return maximum battery installation date; null if none
     */
    Date getMaxBatteryInstallationDate() throws DataModelException;

    /**
     * @throws DataModelException
     * @return Battery System SKU. Older devices and devices that do not support reporting the
     *         battery SKU will return null.
     */
    String getBatterySystemSKU() throws DataModelException;

    boolean isAllCartridgesDisconnected() throws DataModelException;

    /**
     * The per-item disconnect and replacement checks declare no exception, unlike their aggregate
     * counterparts.
     */
    boolean isCartridgeDisconnected(int frameIndex, int cartridgeIndex);

    boolean isFrameDisconnected(int frameIndex);

    boolean isAnyCartridgeReplacementRequired() throws DataModelException;

    boolean isCartridgeReplacementRequired(int frameIndex, int cartridgeIndex);

    /**
     * @param valueNames - list of low runtime settings selected by the user for low runtime warnings,
     *            (typically, 1, 2 or 3).
     */
    void setSelectedLowRuntimeWarningSettingValueNames(List<Integer> valueNames);

    /**
     * Despite the ValueNames naming, the values are Integers.
     */
    List<Integer> getSelectedLowRuntimeWarningSettingValueNames();

    /**
     * Sets the external battery packs for a Link-UPS device.
     *
     * @param value Int to set external battery packs to.
     * @throws DataModelException
     */
    void setExternalBatteryPacksForUPSLinkUPS(Integer value) throws DataModelException;

    /**
     * @return battery firmware version
     * @throws DataModelException
     */
    String getBatteryFWversion() throws DataModelException;

    ArrayList<IBatteryModule> getBatteryModules() throws DataModelException;

    /**
     * Returns empty frame if there are no old style frames.
     *
     * @return array list of legacy frames, including empty frames.
     * @throws DataModelException
     */
    ArrayList<IBatteryModule> getLegacyBatteryModules() throws DataModelException;

    boolean isAnyBatteryDisconnected() throws DataModelException;

    boolean isEditableExternalBatteryPacksSupported();

    /**
     * Pass true to also include indices of disconnected modules.
     */
    ArrayList<Integer> getBatteryModuleIndices(boolean includeDisconnected) throws DataModelException;

    /**
     * Three separate architecture flags; see the notes on the next two methods for how they
     * differ.
     */
    boolean isFrameBasedArchitecture();

    /**
     * @return true if any module uses frameIndex
     */
    boolean isFrameModulePresentArchitecture();

    /**
     * @return true if manager uses frameModuleStatusTable
     */
    boolean isFrameModuleStatusArchitecture();

    int getNumberOfBatteryFrames() throws DataModelException;

    ArrayList<String> getInternalBatteryFrameErrors() throws DataModelException;

    ArrayList<String> getInternalBatteryFrameHealth() throws DataModelException;

    /**
     * Support flag for the temperature reading.
     */
    boolean isBatteryTemperatureSupported();

}
