package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the class to get and set the value for the SmartUPS battery
 * temperature. Extends FloatTranslator.
 *
 */
public class BatteryTemperatureTranslator extends FloatTranslator {

    private static final Logger theLogger = LogManager.getLogger(BatteryTemperatureTranslator.class);
    public static final float KELVIN_OFFSET = 273.1f;

    /**
     * This is the constructor of the BatteryTemperatureTraslator.
     *
     * @param theUSBUsage This is the USB usage code
     *
     */
    public BatteryTemperatureTranslator(String theUSBUsage) {
        super(theUSBUsage);
    }

    /**
     * Convert temperature from UPSLink to PCBE format: From this value subtract
     * 273.1 °K (zero degrees Celsius) to get °C.
     *
     * @param upsLinkvalue value from UPSLink
     * @return temperature in Degrees Celsius
     *
     */
    protected Double convertToPCBEFormat(Double upsLinkvalue) {

        theLogger.entry(upsLinkvalue);
        // A null input cannot be unboxed and throws here. For example, 298.1 gives about 25.0. The
        // float constant is widened to double, so the last digits are not exact.
        double result = upsLinkvalue - KELVIN_OFFSET;

        return result;
    }

}
