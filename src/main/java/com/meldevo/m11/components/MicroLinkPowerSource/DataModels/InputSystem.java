/*
 * Reads the input voltage, frequency and status usages through the AbstractXPathDataModel helpers.
 * Each measured value comes with its decimal point location and units, taken from the same FQUN.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.datamodel.IInputSystem;

/** The UPS's input (utility) side: voltage, frequency and the input status bit field. */
public class InputSystem extends AbstractXPathDataModel implements IInputSystem {

    static final String kVoltage = "2:4.6.25";
    static final String kFrequency = "2:4.6.27";
    /**
     * getInputStatusBFValue tries this search first; the fixed FQUN below is used only when the
     * search finds nothing.
     */
    static final String kInputStatusXPath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='InputSystem']//usage[@name='InputStatus_BF']/fqun";
    static final String kInputStatus = "2:4.6.16";

    public InputSystem(IMicroLinkSlave aSlave) {
        super(aSlave);
    }

    public Double getInputVoltageAC() {
        return readDouble(kVoltage);
    }

    public Integer getInputVoltageACDecPointLocation() {
        return getDecPointLocation(kVoltage);
    }

    public String getInputVoltageACUnits() {
        return getUnits(kVoltage);
    }

    public Double getInputFrequency() {
        return readDouble(kFrequency);
    }

    public Integer getInputFrequencyDecPointLocation() {
        return getDecPointLocation(kFrequency);
    }

    public String getInputFrequencyUnits() {
        return getUnits(kFrequency);
    }

    public long getInputStatusBFValue() {
        String fqun = getFirstFQUN(kInputStatusXPath);
        Long value = readLong(fqun != null ? fqun : kInputStatus);
        // An unreadable status returns 0, the same as a status with no bits set.
        return value == null ? 0 : value;
    }

    public boolean isInputFrequencySupported() {
        return isOneDescriptorSupportedFQUN(kFrequency);
    }
}
