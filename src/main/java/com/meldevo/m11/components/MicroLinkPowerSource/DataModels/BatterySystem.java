/*
 * Serves the UPS battery system by reading live battery values through keyed UPS usages of the
 * base class and keeping agent-side settings and test records in permanent storage under string
 * keys. Reads that cannot do without a value go through need, which turns a null reading into a
 * DataModelException, while other getters fall back to defaults, null or empty lists. Temperature
 * limits are written through an IDataSource that setDataSource must supply first; without it those
 * setters only log an error, and getTimeOnBattery returns 0. The module list is rebuilt from fresh
 * readings on every call, and frame lookups, index lists and counts all go through it. Test
 * commands write to the UPS first and record dates and status in storage only after the write
 * succeeds.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.IBatteryCartridge;
import com.meldevo.datamodel.IBatteryModule;
import com.meldevo.datamodel.IBatterySystem;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.ds.powersource.device.HiInternalTempThreshold;
import com.meldevo.m11.ds.powersource.device.InternalTempWarningThreshold;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The UPS's battery system: charge, runtime, voltage, temperature, tests and battery dates read from and written to the
 * UPS; the agent's battery thresholds and test records in m11.cfg (MicroLinkPowerSource component). The UPS's battery
 * is one internal module plus its external packs (no frame/cartridge architecture on MicroLink Smart-UPS).
 */
public class BatterySystem extends AbstractXPathDataModel implements IBatterySystem {

    /**
     * Keys passed to the base class read, write and descriptor helpers; each constant names one
     * UPS usage and is used as an opaque key.
     */
    static final String kCapacity = "2:4.5.20";
    static final String kVoltage = "2:4.5.21";
    static final String kTemperature = "2:4.5.22";
    /**
     * Two runtime usages exist; getRuntimeRemaining reads kRuntime4B when the UPS describes it and
     * falls back to kRuntime2B otherwise.
     */
    static final String kRuntime2B = "2:4.5.24";
    static final String kRuntime4B = "2:4.5.9F";
    static final String kLowRuntimeWarning = "2:4.5.31";
    static final String kInstallDate = "2:4.5.19";
    static final String kReplaceDate = "2:4.5.48";
    static final String kTestInterval = "2:4.5.18";
    static final String kSelfTestCommand = "2:4.5.10";
    static final String kSelfTestStatus = "2:4.5.11";
    static final String kCalibrationCommand = "2:4.5.12";
    static final String kCalibrationStatus = "2:4.5.13";
    /**
     * Besides the count, this usage supplies the min and max bounds and decides whether an
     * external module appears in getBatteryModules.
     */
    static final String kExternalPacks = "2:4.5.2A.3:33";
    static final String kExternalPackSku = "2:4.5.2A.3:41";
    static final String kInternalPackSku = "2:4.5.41";
    static final String kBatterySystemError = "2:4.34";
    static final String kLifeTimeStatus = "2:4.5.74";
    /**
     * Base path for usages found by XPath; the three derived paths are resolved to a key by
     * getFirstFQUN on each call.
     */
    static final String kBatteryXPath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='BatterySystem']";
    static final String kEventCounterXPath = kBatteryXPath + "/collection[@name='Statistics']/usage[@name='EventCounter']/fqun";
    static final String kTotalTimeXPath = kBatteryXPath + "/collection[@name='Statistics']/usage[@name='TotalTime_4B']/fqun";
    static final String kFWXPath = kBatteryXPath + "/collection[@name='ManufacturerData']/usage[@name='FWVersion_STR']/fqun";

    /** Test commands (bit 0) and test status bits. */
    static final long kStartTest = 0x01;
    /**
     * Both command values are written to the self-test or calibration command usage by command().
     */
    static final long kAbortTest = 0x02;
    /**
     * Masks applied to the battery system error word read by batteryErrors().
     */
    static final long kBatteryDisconnectedMask = 0x0020;
    static final long kBatteryReplaceMask = 0x0080;

    /**
     * Holds every m11.cfg setting this class reads or writes, such as thresholds, test records and
     * alarm days.
     */
    private final IPermanentStorage thePermanentStorage;
    /**
     * Null until setDataSource is called.
     */
    private IDataSource theDataSource;

    public BatterySystem(IMicroLinkSlave aSlave, IPermanentStorage aPermanentStorage) {
        super(aSlave);
        thePermanentStorage = aPermanentStorage;
    }

    // ---------------------------------------------------------------- m11.cfg

    private int intSetting(String aKey, int aDefault) {
        // Falls back to the default when the key is absent or holds no Number; a stored 3.7
        // becomes 3 because intValue truncates.
        Object value = readSetting(thePermanentStorage, aKey);
        return value instanceof Number ? ((Number) value).intValue() : aDefault;
    }

    private float floatSetting(String aKey, float aDefault) {
        Object value = readSetting(thePermanentStorage, aKey);
        return value instanceof Number ? ((Number) value).floatValue() : aDefault;
    }

    private Date dateSetting(String aKey) {
        Object value = readSetting(thePermanentStorage, aKey);
        // Null when nothing is stored or the stored value is not a Date.
        return value instanceof Date ? (Date) value : null;
    }

    private static void need(Object aValue, String aWhat) throws DataModelException {
        // Shared null check that lets value getters return non-null results or fail with a message
        // naming what was missing.
        if (aValue == null) {
            throw new DataModelException("The UPS reports no " + aWhat);
        }
    }

    // ---------------------------------------------------------------- values

    public Integer getEventCounter() throws DataModelException {
        // The key is looked up by XPath each call and then read as an integer.
        Integer value = readInteger(getFirstFQUN(kEventCounterXPath));
        need(value, "battery event counter");
        return value;
    }

    public Integer getRuntimeRemaining() throws DataModelException {
        // Example: a UPS describing kRuntime4B is read there; one that does not is read at
        // kRuntime2B; a null from either read then fails in need.
        Integer value = isOneDescriptorSupportedFQUN(kRuntime4B) ? readInteger(kRuntime4B) : readInteger(kRuntime2B);
        need(value, "runtime");
        return value;
    }

    public Integer getInternalTemperatureDecPointLocation() throws DataModelException {
        return getDecPointLocation(kTemperature);
    }

    public Double getTemperature() throws DataModelException {
        Double value = readDouble(kTemperature);
        need(value, "battery temperature");
        return value;
    }

    public Double getStateOfChargePct() throws DataModelException {
        Double value = readDouble(kCapacity);
        need(value, "battery charge");
        return value;
    }

    public Integer getStateOfChargePctDecPointLocation() throws DataModelException {
        return getDecPointLocation(kCapacity);
    }

    public String getStateOfChargePctUnits() {
        return getUnits(kCapacity);
    }

    public Double getVoltageDC() throws DataModelException {
        Double value = readDouble(kVoltage);
        need(value, "battery voltage");
        return value;
    }

    public Integer getVoltageDCDecPointLocation() {
        return getDecPointLocation(kVoltage);
    }

    public boolean isBatteryTemperatureSupported() {
        return isOneDescriptorSupportedFQUN(kTemperature);
    }

    public Integer getTotalTime() throws DataModelException {
        Integer value = readInteger(getFirstFQUN(kTotalTimeXPath));
        need(value, "battery total time");
        return value;
    }

    public String getBatteryFWversion() throws DataModelException {
        String value = readString(getFirstFQUN(kFWXPath));
        need(value, "battery firmware");
        // Trimmed after the null check so padding from the UPS is not returned.
        return value.trim();
    }

    // ---------------------------------------------------------------- agent thresholds (m11.cfg)

    public boolean isTimeOnBatteryThresholdSupported() {
        // The threshold lives in m11.cfg, so support is reported without asking the UPS.
        return true;
    }

    /** Null when m11.cfg has no threshold, so that the caller's default applies. */
    public Integer getTimeOnBatteryThreshold() {
        Object value = readSetting(thePermanentStorage, "TimeOnBatteryThreshold");
        // A non-number or missing entry also gives null, not 0.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    public void setTimeOnBatteryThreshold(int aSeconds) {
        // The value is written to storage as given.
        writeSetting(thePermanentStorage, "TimeOnBatteryThreshold", aSeconds);
    }

    public Double getTimeOnBatteryThresholdMin() {
        // Fixed bounds in seconds, not read from any descriptor.
        return 0.0;
    }

    public Double getTimeOnBatteryThresholdMax() {
        return 3600.0;
    }

    /** Seconds the UPS has been on battery now (0 when on line). */
    public Integer getTimeOnBattery() {
        try {
            // The data source object is read by its ObjectId; with no data source, a non-Integer
            // value or any exception the result is 0.
            Object value = theDataSource == null ? null
                : theDataSource.get(com.meldevo.m11.ds.powersource.battery.TimeOnBattery.kOid).getValue();
            return value instanceof Integer ? (Integer) value : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public float getInternalTempWarningThreshold() {
        // 40 applies when m11.cfg holds no number under this key.
        return floatSetting("InternalTempWarningThreshold", 40f);
    }

    /** Through the power source, so that its running temperature check takes the new limit at once. */
    public void setInternalTempWarningThreshold(Float aThreshold) {
        setThroughDataSource(InternalTempWarningThreshold.kOid, aThreshold);
    }

    public float getInternalTempExceededThreshold() {
        // Reads the key HiInternalTempThreshold and defaults to 50.
        return floatSetting("HiInternalTempThreshold", 50f);
    }

    public void setInternalTempExceededThreshold(Float aThreshold) {
        setThroughDataSource(HiInternalTempThreshold.kOid, aThreshold);
    }

    private void setThroughDataSource(ObjectId anOid, Object aValue) {
        try {
            // Exceptions, including a data source that was never set, are logged and swallowed, so
            // callers get no failure signal.
            theDataSource.set(anOid, aValue);
        } catch (Exception e) {
            logger.error("Cannot set {}: {}", anOid, e.toString());
        }
    }

    // ---------------------------------------------------------------- low runtime warning (UPS usage)

    public boolean isLowRuntimeWarningSettingSupported() {
        // Support, bounds and units all come from the UPS descriptor of the same usage.
        return isOneDescriptorSupportedFQUN(kLowRuntimeWarning);
    }

    public Double getLowRuntimeWarningSettingMin() {
        return getMin(kLowRuntimeWarning);
    }

    public Double getLowRuntimeWarningSettingMax() {
        return getMax(kLowRuntimeWarning);
    }

    public String getLowRuntimeWarningSettingUnits() {
        return getUnits(kLowRuntimeWarning);
    }

    public Integer getLowRuntimeWarningSetting() {
        // Returned as read, so it can be null when the UPS gives no value.
        return readInteger(kLowRuntimeWarning);
    }

    public void setLowRuntimeWarningSetting(int aSeconds) {
        try {
            // A failed write is only logged; the method has no way to report it.
            writeData(kLowRuntimeWarning, aSeconds);
        } catch (DataModelException e) {
            logger.error("Cannot set the low runtime warning: {}", e.getMessage());
        }
    }

    public void setSelectedLowRuntimeWarningSettingValueNames(List<Integer> someValues) {
        // Copied into a new list, so later changes to the caller's list do not reach the stored
        // value.
        writeSetting(thePermanentStorage, "LowRuntimeWarningValues", new ArrayList<Integer>(someValues));
    }

    public List<Integer> getSelectedLowRuntimeWarningSettingValueNames() {
        Object value = readSetting(thePermanentStorage, "LowRuntimeWarningValues");
        // An empty list when nothing is stored or the entry is not a List.
        return value instanceof List ? (List<Integer>) value : new ArrayList<Integer>();
    }

    public void setDataSource(IDataSource aDataSource) {
        theDataSource = aDataSource;
    }

    // ---------------------------------------------------------------- self test and runtime calibration

    public int getReplaceBatteryTestStatusBFValue() {
        Long value = readLong(kSelfTestStatus);
        // 0 when the status cannot be read; intValue keeps only the low 32 bits.
        return value == null ? 0 : value.intValue();
    }

    public ArrayList<String> getReplaceBatteryTestStatusString() {
        return setBitNames(kSelfTestStatus);
    }

    private ArrayList<String> setBitNames(String aFqun) {
        // Walks every named value of the descriptor and keeps the names whose bit is set in the
        // current reading. Example: reading 0x05 with names A=0x01, B=0x02, C=0x04 gives [A, C]. A
        // null reading or unknown bit gives no names, so the result is empty rather than an error.
        ArrayList<String> names = new ArrayList<String>();
        Long value = readLong(aFqun);
        for (String name : getValueNames(aFqun, 0)) {
            Long bit = getValueOfName(aFqun, name);
            if (value != null && bit != null && (value & bit) != 0) {
                names.add(name);
            }
        }
        return names;
    }

    public String getReplaceBatteryTestStatusFromPS() {
        Object value = readSetting(thePermanentStorage, "ReplaceBatteryTestStatus");
        // The stored value is returned as text, with NO_TEST_RESULT when nothing has been stored
        // yet.
        return value == null ? IPCBESettings.NO_TEST_RESULT : value.toString();
    }

    public boolean setReplaceBatteryTestStatusInPS(String aStatus) {
        return writeSetting(thePermanentStorage, "ReplaceBatteryTestStatus", aStatus);
    }

    public Date getLastSelfTestDate() {
        return dateSetting("LastSelfTestDate");
    }

    public void setLastSelfTestDate(Date aDate) {
        writeSetting(thePermanentStorage, "LastSelfTestDate", aDate);
    }

    public int getRunTimeCalibrationStatusBFValue() {
        Long value = readLong(kCalibrationStatus);
        return value == null ? 0 : value.intValue();
    }

    public ArrayList<String> getRunTimeCalibrationStatusString() {
        return setBitNames(kCalibrationStatus);
    }

    public int getRunTimeCalibrationTestStatusFromPS() {
        // LAST_CALIBRATION_RESULT_UNKNOWN applies until a status has been stored.
        return intSetting("RunTimeCalibrationTestStatus", IPCBESettings.LAST_CALIBRATION_RESULT_UNKNOWN);
    }

    public boolean setRunTimeCalibrationTestStatusInPS(Integer aStatus) {
        return writeSetting(thePermanentStorage, "RunTimeCalibrationTestStatus", aStatus);
    }

    private boolean command(String aFqun, long aCommand) {
        // Returns true only when the write went through; failures are logged and turned into false
        // so callers can branch on them.
        try {
            writeData(aFqun, aCommand);
            return true;
        } catch (DataModelException e) {
            logger.error("Battery command {} on {} failed: {}", aCommand, aFqun, e.getMessage());
            return false;
        }
    }

    public boolean startReplaceBatteryTest() {
        // The date and in-progress status are stored only after the UPS accepted the command, so a
        // failed start leaves the previous test record intact.
        boolean started = command(kSelfTestCommand, kStartTest);
        if (started) {
            setLastSelfTestDate(new Date());
            setReplaceBatteryTestStatusInPS(IPCBESettings.TEST_IN_PROGRESS);
        }
        return started;
    }

    public boolean startRunTimeCalibrationTest() {
        // Only the calibration date is recorded on start; the stored calibration status is left as
        // it was.
        boolean started = command(kCalibrationCommand, kStartTest);
        if (started) {
            setLastRunTimeCalibrationDate(new Date());
        }
        return started;
    }

    public boolean abortRunTimeCalibrationTest() {
        // The cancelled result is stored only when the abort command was written.
        boolean aborted = command(kCalibrationCommand, kAbortTest);
        if (aborted) {
            setRunTimeCalibrationTestStatusInPS(IPCBESettings.LAST_CALIBRATION_RESULT_CANCELLED);
        }
        return aborted;
    }

    public Date getLastRunTimeCalibrationTestDate() {
        return dateSetting("LastRunTimeCalibrationDate");
    }

    public void setLastRunTimeCalibrationDate(Date aDate) {
        writeSetting(thePermanentStorage, "LastRunTimeCalibrationDate", aDate);
    }

    public boolean isBatteryTestIntervalSettingSupported() {
        return isOneDescriptorSupportedFQUN(kTestInterval);
    }

    public ArrayList<String> getBatteryTestIntervalSettingValues() {
        return getValueNames(kTestInterval, 0);
    }

    public String getBatteryTestIntervalSettingValueName() {
        try {
            // A failed lookup gives null instead of an exception.
            return getCurrentValueName(kTestInterval, 0);
        } catch (DataModelException e) {
            return null;
        }
    }

    public void setBatteryTestIntervalSettingByValueName(String aName) {
        // Translates the display name into its descriptor value and writes it through command();
        // an unknown name writes nothing, and a failed write is only logged.
        Long value = getValueOfName(kTestInterval, aName);
        if (value != null) {
            command(kTestInterval, value);
        } else {
            logger.error("No battery test interval named {}", aName);
        }
    }

    // ---------------------------------------------------------------- packs, modules, dates

    public Integer getExternalBatteryPacks() throws DataModelException {
        // Null from the UPS becomes a DataModelException rather than a null count.
        Integer value = readInteger(kExternalPacks);
        need(value, "external battery packs");
        return value;
    }

    public void setExternalBatteryPacks(Integer aCount) throws DataModelException {
        // Written straight to the UPS; failures propagate to the caller.
        writeData(kExternalPacks, aCount);
    }

    public void setExternalBatteryPacksForUPSLinkUPS(Integer aCount) throws DataModelException {
        setExternalBatteryPacks(aCount);
    }

    public Integer getExternalBatteryPackMax() throws DataModelException {
        // Descriptor bounds come back as Double and are truncated with intValue; a missing bound
        // throws.
        Double max = getMax(kExternalPacks);
        need(max, "external battery pack maximum");
        return max.intValue();
    }

    public Integer getExternalBatteryPackMin() throws DataModelException {
        Double min = getMin(kExternalPacks);
        need(min, "external battery pack minimum");
        return min.intValue();
    }

    public String getExternalBatteryPackSKU() throws DataModelException {
        String sku = readString(kExternalPackSku);
        need(sku, "external battery pack SKU");
        return sku.trim();
    }

    public Integer getInternalBatteryPacks() throws DataModelException {
        // The internal pack count is the constant 1 and its setter always throws.
        return 1;
    }

    public void setInternalBatteryPacks(Integer aValue) throws DataModelException {
        throw new DataModelException("The UPS's internal battery pack count is fixed");
    }

    public String getInternalBatteryPackSKU() throws DataModelException {
        String sku = readString(kInternalPackSku);
        need(sku, "internal battery pack SKU");
        return sku.trim();
    }

    public String getBatterySystemSKU() throws DataModelException {
        // The system SKU is taken to be the internal pack SKU, including its failure when none is
        // reported.
        return getInternalBatteryPackSKU();
    }

    public boolean isEditableExternalBatteryPacksSupported() {
        return isOneDescriptorSupportedFQUN(kExternalPacks);
    }

    /** The internal module (index 0) and, where the UPS counts them, its external packs (index 1). */
    public ArrayList<IBatteryModule> getBatteryModules() throws DataModelException {
        // Rebuilt from live readings on each call. Index 0 is the internal module with one pack,
        // and it is always present. Index 1 is added only when the external pack usage is
        // described. Supported flags follow the readings: a null SKU marks the SKU unsupported.
        ArrayList<IBatteryModule> modules = new ArrayList<IBatteryModule>();
        BatteryModule internal = new BatteryModule();
        internal.setFrameIndex(0);
        internal.setInternal(true);
        internal.setTotalBatteryPacks(1);
        internal.setTotalBatteryPacksSupported(true);
        String sku = readString(kInternalPackSku);
        internal.setSKUSupported(sku != null);
        internal.setSKU(sku == null ? null : sku.trim());
        internal.setFrameInstallationDateSupported(isOneDescriptorSupportedFQUN(kInstallDate));
        internal.setFrameInstallationDate(readDate(kInstallDate));
        internal.setFrameReplacementDateSupported(isOneDescriptorSupportedFQUN(kReplaceDate));
        internal.setFrameReplacementDate(readDate(kReplaceDate));
        internal.setFrameErrorsSupported(isOneDescriptorSupportedFQUN(kBatterySystemError));
        // Error names come from the set bits of the battery system error word; health is not
        // filled here and stays the empty default.
        internal.setFrameErrors(getInternalBatteryFrameErrors());
        modules.add(internal);
        if (isEditableExternalBatteryPacksSupported()) {
            BatteryModule external = new BatteryModule();
            external.setFrameIndex(1);
            external.setTotalBatteryPacksSupported(true);
            external.setTotalBatteryPacksEditable(true);
            // The count may be null if the read fails; isPopulated then reports the external
            // module as empty.
            external.setTotalBatteryPacks(readInteger(kExternalPacks));
            Double min = getMin(kExternalPacks);
            Double max = getMax(kExternalPacks);
            // Example: a UPS reporting 2 packs with bounds 0.0 and 10.0 gives count 2, min 0, max
            // 10; a missing bound stays null instead of throwing.
            external.setTotalBatteryPacksMin(min == null ? null : min.intValue());
            external.setTotalBatteryPacksMax(max == null ? null : max.intValue());
            String extSku = readString(kExternalPackSku);
            external.setSKUSupported(extSku != null);
            external.setSKU(extSku == null ? null : extSku.trim());
            modules.add(external);
        }
        return modules;
    }

    public ArrayList<IBatteryModule> getBatteryFrames() throws DataModelException {
        return getBatteryModules();
    }

    public ArrayList<IBatteryModule> getLegacyBatteryModules() throws DataModelException {
        return getBatteryModules();
    }

    private IBatteryModule frame(int anIndex) throws DataModelException {
        // Each lookup rebuilds the full list, so only indices 0 and, when external packs are
        // described, 1 are valid.
        ArrayList<IBatteryModule> frames = getBatteryModules();
        if (anIndex < 0 || anIndex >= frames.size()) {
            throw new DataModelException("No battery frame " + anIndex);
        }
        return frames.get(anIndex);
    }

    public ArrayList<Integer> getBatteryModuleIndices(boolean anIncludeDisconnected) throws DataModelException {
        ArrayList<Integer> indices = new ArrayList<Integer>();
        for (IBatteryModule m : getBatteryModules()) {
            // Only frame 0 can be disconnected, so with anIncludeDisconnected false the result is
            // [1], [0, 1] or [1] depending on the error bits and external support.
            if (anIncludeDisconnected || !isFrameDisconnected(m.getFrameIndex())) {
                indices.add(m.getFrameIndex());
            }
        }
        return indices;
    }

    public int getNumberOfBatteryFrames() throws DataModelException {
        // 1 or 2, depending on whether external packs are described.
        return getBatteryModules().size();
    }

    public boolean isFrameBasedArchitecture() {
        // The three architecture flags are false for this UPS, matching modules built without
        // frame-based or module-status data.
        return false;
    }

    public boolean isFrameModulePresentArchitecture() {
        return false;
    }

    public boolean isFrameModuleStatusArchitecture() {
        return false;
    }

    public void setBatteryFrameInstallationDate(int anIndex, Date aDate) throws DataModelException {
        // Only index 0 is accepted; the date is converted with toUPSDays before it is written to
        // the installation usage.
        if (anIndex != 0) {
            throw new DataModelException("Only the internal battery has an installation date");
        }
        writeData(kInstallDate, toUPSDays(aDate));
    }

    public Date getBatteryFrameReplacementDate(int anIndex) throws DataModelException {
        return frame(anIndex).getFrameReplacementDate();
    }

    public ArrayList<String> getBatteryFrameErrors(int anIndex, boolean anIncludeExternal) throws DataModelException {
        return frame(anIndex).getFrameErrors();
    }

    public ArrayList<String> getBatteryFrameHealth(int anIndex) throws DataModelException {
        // Index 0 reads the life-time status bits directly because the built module leaves its
        // health list empty; other valid indices return that empty list.
        if (anIndex == 0) {
            return getInternalBatteryFrameHealth();
        }
        return frame(anIndex).getFrameHealth();
    }

    public ArrayList<String> getInternalBatteryFrameErrors() throws DataModelException {
        return setBitNames(kBatterySystemError);
    }

    /** Names of the battery life-time status bits that are set. */
    public ArrayList<String> getInternalBatteryFrameHealth() throws DataModelException {
        return setBitNames(kLifeTimeStatus);
    }

    public ArrayList<String> getBatteryCartridgeErrors(int aFrame, int aCartridge) throws DataModelException {
        return new ArrayList<String>(); // the UPS has no battery cartridges
    }

    public ArrayList<String> getBatteryCartridgeHealth(int aFrame, int aCartridge) throws DataModelException {
        return new ArrayList<String>(); // the UPS has no battery cartridges
    }

    public Date getBatteryCartridgeInstallationDate(int aFrame, int aCartridge) throws DataModelException {
        return null; // the UPS has no battery cartridges
    }

    public Date getBatteryCartridgeReplacementDate(int aFrame, int aCartridge) throws DataModelException {
        return null; // the UPS has no battery cartridges
    }

    public void setBatteryCartridgeInstallationDate(int aFrame, int aCartridge, Date aDate) throws DataModelException {
        throw new DataModelException("The UPS has no battery cartridges");
    }

    public ArrayList<IBatteryCartridge> getBatteryCartridgesPerFrame(int aFrame, boolean anIncludeDisconnected) throws DataModelException {
        // Returns the module's cartridge list, which getBatteryModules leaves empty; an
        // out-of-range frame throws.
        return frame(aFrame).getBatteryCartridges();
    }

    public int getNumberOfBatteryCartridgesPerFrame(int aFrame) {
        return 0;
    }

    public Date getTopLevelInstallationDate() throws DataModelException {
        return readDate(kInstallDate);
    }

    public Date getTopLevelReplacementDate() throws DataModelException {
        return readDate(kReplaceDate);
    }

    public Date getMaxBatteryInstallationDate() throws DataModelException {
        // The single installation usage stands in for the latest installation date.
        return getTopLevelInstallationDate();
    }

    /** Records a battery replacement: the UPS's installation date becomes the given day. */
    public void setLastBatteryReplacementDate(Date aDate) throws DataModelException {
        // Only the installation usage is written; kReplaceDate is left as it was.
        writeData(kInstallDate, toUPSDays(aDate));
    }

    public ArrayList<BatteryLifeTimePredictionState> getTopLevelBatteryLifeTimeStatus() {
        ArrayList<BatteryLifeTimePredictionState> states = new ArrayList<BatteryLifeTimePredictionState>();
        // Each enum constant's ordinal selects one bit: ordinal 0 tests 0x1, ordinal 2 tests 0x4.
        // A reading of 0x5 gives the first and third states in declaration order. Reordering the
        // enum constants changes this mapping, and a null reading gives an empty list.
        Long value = readLong(kLifeTimeStatus);
        if (value != null) {
            for (BatteryLifeTimePredictionState s : BatteryLifeTimePredictionState.values()) {
                if ((value & (1L << s.ordinal())) != 0) {
                    states.add(s);
                }
            }
        }
        return states;
    }

    // ---------------------------------------------------------------- battery alarms (m11.cfg, days)

    public Integer getAlarmNotificationSetting() throws DataModelException {
        // Days, defaulting to 0 when nothing is stored.
        return intSetting("BatteryAlarmNotification", 0);
    }

    public Integer getAlarmNotificationSettingMax() throws DataModelException {
        // Fixed day bounds that match the range checkedSetting enforces.
        return 365;
    }

    public Integer getAlarmNotificationSettingMin() throws DataModelException {
        return 0;
    }

    public void setAlarmNotificationSetting(Integer aDays) throws DataModelException {
        checkedSetting("BatteryAlarmNotification", aDays, 0, 365);
    }

    public Integer getAlarmReminderIntervalSetting() throws DataModelException {
        return intSetting("BatteryAlarmReminderInterval", 0);
    }

    public Integer getAlarmReminderIntervalSettingMax() throws DataModelException {
        return 365;
    }

    public Integer getAlarmReminderIntervalSettingMin() throws DataModelException {
        return 0;
    }

    public void setAlarmReminderIntervalSetting(Integer aDays) throws DataModelException {
        checkedSetting("BatteryAlarmReminderInterval", aDays, 0, 365);
    }

    private void checkedSetting(String aKey, Integer aValue, int aMin, int aMax) throws DataModelException {
        // Checks run left to right and stop early, so null or out-of-range values throw before
        // anything is written. Example: 400 throws without a write; 30 is written, and it throws
        // only if writeSetting returns false.
        if (aValue == null || aValue < aMin || aValue > aMax || !writeSetting(thePermanentStorage, aKey, aValue)) {
            throw new DataModelException(aKey + ": " + aValue + " not stored (" + aMin + ".." + aMax + ")");
        }
    }

    // ---------------------------------------------------------------- battery state

    private long batteryErrors() throws DataModelException {
        // An unreadable error word throws rather than being read as "no errors".
        Long value = readLong(kBatterySystemError);
        need(value, "battery system errors");
        return value;
    }

    public boolean isAllBatteriesDisconnected() throws DataModelException {
        // Example: an error word of 0x00A0 has both mask bits set, so this and
        // isBatteryReplacementRequired are both true.
        return (batteryErrors() & kBatteryDisconnectedMask) != 0;
    }

    public boolean isAnyBatteryDisconnected() throws DataModelException {
        // There is one battery, so "any" and "all" disconnected read the same bit, as does the
        // cartridge form.
        return isAllBatteriesDisconnected();
    }

    public boolean isAllCartridgesDisconnected() throws DataModelException {
        return isAllBatteriesDisconnected();
    }

    public boolean isBatteryReplacementRequired() throws DataModelException {
        return (batteryErrors() & kBatteryReplaceMask) != 0;
    }

    public boolean isAnyCartridgeReplacementRequired() throws DataModelException {
        // Cartridge replacement maps onto the battery replacement bit.
        return isBatteryReplacementRequired();
    }

    public boolean isCartridgeDisconnected(int aFrame, int aCartridge) {
        // No cartridges exist, so per-cartridge checks are false.
        return false;
    }

    public boolean isFrameDisconnected(int aFrame) {
        try {
            // Frame 1 is never reported disconnected; a failed read of the error word also gives
            // false, so index lists keep the frame.
            return aFrame == 0 && isAllBatteriesDisconnected();
        } catch (DataModelException e) {
            return false;
        }
    }

    public boolean isCartridgeReplacementRequired(int aFrame, int aCartridge) {
        return false;
    }
}
