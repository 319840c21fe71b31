package com.meldevo.datamodel;

/**
 * This class represents the UPS user/state view of the Input System Instrumentation.
 * 
 */

public interface IInputSystem {

    /**
     * Get the current input voltage in Volts.
     * 
     * @return the voltage in Volts.
     */
    Double getInputVoltageAC();

    /**
     * Decimal-point location companion to getInputVoltageAC; read them together.
     */
    Integer getInputVoltageACDecPointLocation();

    String getInputVoltageACUnits();

    /**
     * Get the current input frequency in Hz.
     * 
     * @return the frequency in Hz.
     */
    Double getInputFrequency();

    /**
     * Decimal-point location companion to getInputFrequency.
     */
    Integer getInputFrequencyDecPointLocation();

    String getInputFrequencyUnits();

    /**
     * Returns the associated INPUT_STATUS table in bitfield form.
     * 
     * @return bitfield value of the input status, or 0 if not supported or not populated
     */
    long getInputStatusBFValue();

    /**
     * Check this before relying on getInputFrequency, which returns a boxed Double.
     */
    boolean isInputFrequencySupported();

}
