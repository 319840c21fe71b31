/*
 * Computes energy usage over a reporting period from a start and end date, a country's or
 * user-entered cost per kWh and CO2 factor, and a choice of metric units. Callers set the period,
 * the country or user data, and the units, then call a calculate method; its result and the kWh
 * total reflect those settings. Cost history is read and written as a date-sorted map, and the
 * logs behind the figures can be deleted.
 */
package com.meldevo.datamodel;

import java.io.IOException;
import java.util.Date;
import java.util.TreeMap;

public interface IEnergyUsageReporting {

    /**
     * Error texts for a period whose end date precedes its start date and for a problem with the
     * agent install date.
     */
    public static final String ERROR_END_DATE_BEFORE_START_DATE = "End Date can not be before Start Date.";
    public static final String ERROR_SERVER_INSTALL_DATE = "Server-PCBE Installation Date Error.";
    public static final String ENERGY_USAGE_REPORTING_KEY = "energyUsageReporting";

    void setReportingPeriod(Date startDate, Date endDate) throws DataModelException;

    Date getReportingPeriodStartDate();
    
    void setReportingPeriodStartDate(Date startDate);

    Date getReportingPeriodEndDate();

    void setReportingPeriodEndDate(Date endDate);

    Date getPCBEAgentInstallDate();

    EnergyUsageResult calculateEnergyUsage(final Date lastLogDate) throws DataModelException;

    EnergyUsageResult calculateUPSEnergyUsage() throws DataModelException;

    /**
     * Returns calculated UPS energy consumption in Kilowatt Hours over calculated reporting period.
     */
    Double getUpsEnergyUsageKiloWattHours();

    boolean isUseMetric();

    void setMetricUnits(final boolean metricUnits) throws DataModelException;

    /**
     * Country names are the sorted keys, and setCountry takes one of these names.
     */
    TreeMap<String, EnergyUsageCountry> getCountries();

    EnergyUsageCountry getCountry();

    void setCountry(String countryName) throws DataModelException;

    double getCostPerKWh();

    void setCostPerKWh(final double costPerKWh) throws DataModelException;

    double getCo2EmissionKilosPerKWh();

    void setCo2EmissionKilosPerKWh(final double co2EmissionKilosPerKWh) throws DataModelException;

    void setUserData(final boolean userData) throws DataModelException;

    boolean isUserData();

    TreeMap<Date, Double> getCostHistoryEntries() throws IOException;

    void setCostHistoryEntries(final TreeMap<Date, Double> costHistoryEntries) throws DataModelException, IOException;

    /**
     * Deletes the UPS and server log files.
     *
     * @throws DataModelException
     */
    void deleteLogs() throws DataModelException;
}
