package com.meldevo.datamodel;

public interface IEnergyUsageWebService {

    static final String APC_ENERGY_USAGE_URL = "https://";
    /**
     * Average month length in seconds: 365 × 86,400 = 31,536,000, and 31,536,000 / 12 = 2,628,000.
     */
    static final long SECONDS_PER_MONTH = 2628000L;

    /**
     * Checks for apc energy usage web service. Returns null if no service, or apc energy usage text
     * summary on success.
     */
    String checkAPCEnergyUsageWebService() throws DataModelException;

}
