/*
 * Reads and writes the UPS output values through the inherited slave-data helpers, each keyed by a
 * fixed FQUN string. Measurements (voltage, frequency, current, power percentages, energy) come
 * back as numbers, along with their units and decimal-point positions. The transfer voltages and
 * the voltage and sensitivity settings can also be written, either as raw numbers or by looking up
 * the number behind a value name. The sensitivity and energy FQUNs are first resolved through an
 * XPath lookup. The output load threshold is not kept on the UPS but in permanent storage, bounded
 * to 0..100 with a default of 100.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.IOutputSystem;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.storage.IPermanentStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The UPS's output: voltage, frequency, load, current, energy; the transfer voltages (upper/lower acceptable input),
 * sensitivity and output voltage settings written to the UPS; the agent's output load threshold (m11.cfg).
 */
public class OutputSystem extends AbstractXPathDataModel implements IOutputSystem {

    static final String kVoltage = "2:4.7.25";
    static final String kFrequency = "2:4.7.27";
    static final String kCurrent = "2:4.7.26";
    static final String kRealPowerPct = "2:4.7.28";
    static final String kApparentPowerPct = "2:4.7.49";
    static final String kUpper = "2:4.7.D";
    static final String kLower = "2:4.7.E";
    static final String kVoltageSetting = "2:4.7.2C";
    static final String kSensitivityXPath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='OutputSystem']/namespace[@name='Power2']/usage[@name='SensitivitySetting_BF']/fqun";
    /**
     * Fallback FQUN for sensitivity, used only when the XPath lookup in sensitivity() yields null.
     */
    static final String kSensitivity = "2:4.7.3:25";
    /**
     * Unlike sensitivity, the energy FQUN has no fixed fallback and depends entirely on this
     * lookup.
     */
    static final String kEnergyXPath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='OutputSystem']/namespace[@name='Power2']/usage[@name='Energy_4B']/fqun";
    static final String kLoadThresholdKey = "OutputLoadThreshold";
    /**
     * Returned when no threshold is stored, when the stored value is not an Integer, or when
     * reading storage throws.
     */
    static final int kDefaultLoadThreshold = 100;

    /**
     * Holds the output load threshold under the key kLoadThresholdKey.
     */
    private final IPermanentStorage thePermanentStorage;
    private IDataSource theDataSource;

    public OutputSystem(IMicroLinkSlave aSlave, IPermanentStorage aPermanentStorage) {
        super(aSlave);
        thePermanentStorage = aPermanentStorage;
    }

    private String sensitivity() {
        // Resolved on every call with no caching, so each sensitivity accessor repeats the XPath
        // lookup.
        String fqun = getFirstFQUN(kSensitivityXPath);
        return fqun != null ? fqun : kSensitivity;
    }

    public Double getOutputVoltageAC() {
        return readDouble(kVoltage);
    }

    public Integer getOutputVoltageACDecPointLocation() {
        return getDecPointLocation(kVoltage);
    }

    public String getOutputVoltageACUnits() {
        return getUnits(kVoltage);
    }

    public Double getOutputFrequency() {
        return readDouble(kFrequency);
    }

    public Integer getOutputFrequencyDecPointLocation() {
        return getDecPointLocation(kFrequency);
    }

    public String getOutputFrequencyUnits() {
        return getUnits(kFrequency);
    }

    public ArrayList<String> getSupportedOutputVoltageSettingsValueNames() {
        return getValueNames(kVoltageSetting, 0);
    }

    public String getOutputVoltageSettingValueName() throws DataModelException {
        return getCurrentValueName(kVoltageSetting, 0);
    }

    public void setOutputVoltageSettingByValueName(String aName) throws DataModelException {
        writeByName(kVoltageSetting, aName);
    }

    private void writeByName(String aFqun, String aName) throws DataModelException {
        // The name is turned into its numeric value through the descriptor; an unknown name gives
        // null and an exception, so nothing is written to the UPS.
        Long value = getValueOfName(aFqun, aName);
        if (value == null) {
            throw new DataModelException("No value named " + aName + " for " + aFqun);
        }
        writeData(aFqun, value);
    }

    public Integer getUpperAcceptableVoltage() {
        return readInteger(kUpper);
    }

    public void setUpperAcceptableVoltage(int aVoltage) throws DataModelException {
        // The number is written as given; the range the UPS accepts is available separately from
        // getUpperAcceptableVoltageMin/Max.
        writeData(kUpper, aVoltage);
    }

    public Double getUpperAcceptableVoltageMax() {
        return getMax(kUpper);
    }

    public Double getUpperAcceptableVoltageMin() {
        return getMin(kUpper);
    }

    public String getUpperAcceptableVoltageUnits() {
        return getUnits(kUpper);
    }

    public Integer getLowerAcceptableVoltage() {
        return readInteger(kLower);
    }

    public void setLowerAcceptableVoltage(int aVoltage) throws DataModelException {
        writeData(kLower, aVoltage);
    }

    public Double getLowerAcceptableVoltageMax() {
        return getMax(kLower);
    }

    public Double getLowerAcceptableVoltageMin() {
        return getMin(kLower);
    }

    public String getLowerAcceptableVoltageUnits() {
        return getUnits(kLower);
    }

    public ArrayList<String> getSupportedSensitivitySettingsValueNames() {
        return getValueNames(sensitivity(), 0);
    }

    public String getSelectedSensitivitySettingValueName() throws DataModelException {
        return getCurrentValueName(sensitivity(), 0);
    }

    public void setSensitivitySettingByValueName(String aName) throws DataModelException {
        writeByName(sensitivity(), aName);
    }

    public void setSensitivitySetting(int aSetting) throws DataModelException {
        writeData(sensitivity(), aSetting);
    }

    public long getSensitivitySettingBFValue() {
        Long value = readLong(sensitivity());
        // An unreadable value is reported as 0, so callers cannot tell it apart from a real 0
        // setting.
        return value == null ? 0 : value;
    }

    public Double getUpsEnergyUsageKiloWattHours() throws DataModelException {
        String fqun = getFirstFQUN(kEnergyXPath);
        Double value = readDouble(fqun);
        // A missing reading becomes an exception here, whereas the other getters return null.
        if (value == null) {
            throw new DataModelException("The UPS reports no energy usage");
        }
        return value;
    }

    public int getUpsOutputLoadThreshhold() {
        try {
            Object value = thePermanentStorage.readData(kPowerSourceId, kLoadThresholdKey);
            // Any stored value that is not an Integer, such as a String "80", falls back to the
            // default of 100.
            return value instanceof Integer ? (Integer) value : kDefaultLoadThreshold;
        } catch (Exception e) {
            return kDefaultLoadThreshold;
        }
    }

    public void setOutputLoadThreshold(Integer aThreshold) {
        // Bounds are inclusive: 0 and 100 are stored, while -1, 150 and null are only logged and
        // the stored value is left unchanged.
        if (aThreshold == null || aThreshold < 0 || aThreshold > 100) {
            logger.warn("Output load threshold {} rejected (0..100 %)", aThreshold);
            return;
        }
        try {
            thePermanentStorage.writeData(kPowerSourceId, kLoadThresholdKey, aThreshold);
        } catch (Exception e) {
            // A storage failure is logged and not reported to the caller.
            logger.error("Cannot store the output load threshold: {}", e.toString());
        }
    }

    public void setDataSource(IDataSource aDataSource) {
        theDataSource = aDataSource;
    }

    public boolean isOutputVoltageSupported() {
        return isOneDescriptorSupportedFQUN(kVoltage);
    }

    public boolean isOutputFrequencySupported() {
        return isOneDescriptorSupportedFQUN(kFrequency);
    }

    /** The voltages the UPS allows for a transfer point: its named values, else min and max. */
    private List<Integer> allowedVoltages(String aFqun) {
        List<Integer> values = new ArrayList<Integer>();
        // Each value name is mapped back to its number; names whose lookup gives null are skipped.
        // For example, names mapping to 253 and 257 yield [253, 257], in the order the names are
        // returned.
        for (String name : getValueNames(aFqun, 0)) {
            Long v = getValueOfName(aFqun, name);
            if (v != null) {
                values.add(v.intValue());
            }
        }
        // With no usable names, only the two ends are returned, not every value between them: min
        // 240 and max 280 give [240, 280]. If either bound is missing, the list stays empty.
        if (values.isEmpty() && getMin(aFqun) != null && getMax(aFqun) != null) {
            values.add(getMin(aFqun).intValue());
            values.add(getMax(aFqun).intValue());
        }
        return values;
    }

    /**
     * Returns numbers, not names, despite the method name.
     */
    public List<Integer> getSupportedHighVoltageSettingsValueNames() {
        return allowedVoltages(kUpper);
    }

    /** Writes the (first) selected high transfer voltage to the UPS. */
    public void setSelectedHighVoltageSettingValueNames(ArrayList<Integer> someValues) {
        writeFirst(kUpper, someValues);
    }

    public List<Integer> getSupportedLowVoltageSettingsValueNames() {
        return allowedVoltages(kLower);
    }

    public void setSelectedLowVoltageSettingValueNames(ArrayList<Integer> someValues) {
        writeFirst(kLower, someValues);
    }

    /**
     * Only element 0 is written and any others are ignored; a null or empty list writes nothing.
     */
    private void writeFirst(String aFqun, List<Integer> someValues) {
        if (someValues != null && !someValues.isEmpty()) {
            try {
                writeData(aFqun, someValues.get(0));
            } catch (DataModelException e) {
                // The write failure is logged instead of thrown, which is why the public setters
                // declare no exception.
                logger.error("Cannot write {}: {}", aFqun, e.getMessage());
            }
        }
    }

    public boolean isOutputVoltageSettingSupported() {
        return isOneDescriptorSupportedFQUN(kVoltageSetting);
    }

    public boolean isUpperAcceptableVoltageSupported() {
        return isOneDescriptorSupportedFQUN(kUpper);
    }

    public boolean isLowerAcceptableVoltageSupported() {
        return isOneDescriptorSupportedFQUN(kLower);
    }

    public boolean isRealPowerPctSupported() {
        return isOneDescriptorSupportedFQUN(kRealPowerPct);
    }

    public Double getRealPowerPct() {
        return readDouble(kRealPowerPct);
    }

    public String getRealPowerPctUnits() {
        return getUnits(kRealPowerPct);
    }

    public Integer getRealPowerPctDecPointLocation() {
        return getDecPointLocation(kRealPowerPct);
    }

    public Double getApparentPowerPct() {
        return readDouble(kApparentPowerPct);
    }

    public Integer getApparentPowerPctDecPointLocation() {
        return getDecPointLocation(kApparentPowerPct);
    }

    public Double getCurrentAC() {
        return readDouble(kCurrent);
    }

    public Integer getCurrentACDecPointLocation() {
        return getDecPointLocation(kCurrent);
    }

    public String getCurrentACUnits() {
        return getUnits(kCurrent);
    }
}
