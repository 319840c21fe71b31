package com.meldevo.datamodel;

/**
 * The result of an energy usage calculation (IEnergyUsageReporting).
 */
public class EnergyUsageResult {
}
