package com.meldevo.datamodel;

/**
 * A country for energy usage reporting (IEnergyUsageReporting).
 */
public class EnergyUsageCountry {
}
