/*
 * Declares the read and write surface of a UPS output stage: measured output voltage, frequency,
 * power percentages and current, plus selectable settings for output voltage, acceptable voltage
 * limits and sensitivity. Settings are offered both as display names and as raw values. Several
 * readings are paired with an is...Supported query that a caller can check before reading. An
 * implementation receives its data source through setDataSource.
 */
package com.meldevo.datamodel;

import com.meldevo.m11.arch.datasource.IDataSource;

import java.util.ArrayList;
import java.util.List;

public interface IOutputSystem
{
    /**
     * Each measured reading comes as a trio of value, decimal point location and units string, so
     * a caller needs all three getters to show one reading.
     */
    Double getOutputVoltageAC();
    Integer getOutputVoltageACDecPointLocation();
    String getOutputVoltageACUnits();

    Double getOutputFrequency();
    Integer getOutputFrequencyDecPointLocation();
    String getOutputFrequencyUnits();

    /**
     * The names returned here are plain strings, while the matching getter and setter declare
     * DataModelException.
     */
    ArrayList<String> getSupportedOutputVoltageSettingsValueNames() ;
    String getOutputVoltageSettingValueName() throws DataModelException;
    void setOutputVoltageSettingByValueName( String _inute205Value ) throws DataModelException;

    /**
     * Acceptable voltage limits are written as int and read as Integer, but their Max and Min
     * bounds come back as Double, so a comparison against the bounds must convert between these
     * types.
     */
    Integer getUpperAcceptableVoltage();
    void setUpperAcceptableVoltage( int upperAcceptableVoltage ) throws DataModelException;
    Double getUpperAcceptableVoltageMax();
    Double getUpperAcceptableVoltageMin();
    String getUpperAcceptableVoltageUnits();

    Integer getLowerAcceptableVoltage();
    void setLowerAcceptableVoltage( int lowerAcceptableVoltage ) throws DataModelException;
    Double getLowerAcceptableVoltageMax();
    Double getLowerAcceptableVoltageMin();
    String getLowerAcceptableVoltageUnits();

    ArrayList<String> getSupportedSensitivitySettingsValueNames() ;
    String getSelectedSensitivitySettingValueName() throws DataModelException;
    void setSensitivitySettingByValueName( String sensitivityValueName ) throws DataModelException;

    Double getUpsEnergyUsageKiloWattHours() throws  DataModelException;

    public int getUpsOutputLoadThreshhold();

    void setOutputLoadThreshold(Integer loadThreshold);

    long getSensitivitySettingBFValue();

    void setDataSource( IDataSource apcDataSource );

    boolean isOutputVoltageSupported();
    boolean isOutputFrequencySupported();
    List<Integer> getSupportedHighVoltageSettingsValueNames();

    void setSelectedHighVoltageSettingValueNames(ArrayList<Integer> selectedValues);

    List<Integer> getSupportedLowVoltageSettingsValueNames();

    void setSelectedLowVoltageSettingValueNames(ArrayList<Integer> selectedValues);

    /**
     * Takes a raw integer setting, unlike setSensitivitySettingByValueName, which takes a display
     * name.
     */
    void setSensitivitySetting(int settingToIssue) throws DataModelException;
    
    boolean isOutputVoltageSettingSupported();
    
    boolean isUpperAcceptableVoltageSupported();
    
    boolean isLowerAcceptableVoltageSupported();
    
    boolean isRealPowerPctSupported();
    
    Double getRealPowerPct();
    String getRealPowerPctUnits();
    Integer getRealPowerPctDecPointLocation();
    
    Double getApparentPowerPct();
    Integer getApparentPowerPctDecPointLocation();
    
    Double getCurrentAC();
    Integer getCurrentACDecPointLocation();
    String getCurrentACUnits();
    
}
