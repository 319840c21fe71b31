/*
 * Reads and writes the UPS bypass usages through the AbstractXPathDataModel helpers, each
 * addressed by one of the FQUN constants below. The upper and lower voltage limits share one
 * pattern: a value, its min, max and units, and a setter that writes straight to the device. Each
 * support check needs both halves of a pair, so a UPS that reports only one limit or only one
 * command bit counts as unsupported. Both bypass commands write one bit to the shared UPS command
 * usage.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.IBypassSystem;

import java.util.LinkedHashSet;
import java.util.Set;

/** The UPS's bypass: its acceptable input voltage limits, input status and the software bypass command. */
public class BypassSystem extends AbstractXPathDataModel implements IBypassSystem {

    static final String kUpper = "2:4.2F.D";
    static final String kLower = "2:4.2F.E";
    static final String kInputStatus = "2:4.2F.16";
    static final String kUPSCommand = "2:4.14";
    /**
     * Bits written to the UPS command usage. Support is checked by looking for each bit in that
     * usage's bitmask descriptor.
     */
    static final long kCmdIntoBypass = 0x0010;
    static final long kCmdOutOfBypass = 0x0020;
    /** InputStatus_BF bit 0: input acceptable. */
    static final long kAcceptable = 0x0001;

    public BypassSystem(IMicroLinkSlave aSlave) {
        super(aSlave);
    }

    public boolean isBypassLimitConfigurationSupported() {
        return isOneDescriptorSupportedFQUN(kUpper) && isOneDescriptorSupportedFQUN(kLower);
    }

    public boolean isSoftwareBypassCommandSupported() {
        return isBitPresentInBFBitmask(kUPSCommand, kCmdIntoBypass) && isBitPresentInBFBitmask(kUPSCommand, kCmdOutOfBypass);
    }

    public Integer getUpperAcceptableVoltage() {
        return readInteger(kUpper);
    }

    public Integer getLowerAcceptableVoltage() {
        return readInteger(kLower);
    }

    public Double getUpperAcceptableVoltageMin() {
        return getMin(kUpper);
    }

    public Double getUpperAcceptableVoltageMax() {
        return getMax(kUpper);
    }

    public Double getLowerAcceptableVoltageMin() {
        return getMin(kLower);
    }

    public Double getLowerAcceptableVoltageMax() {
        return getMax(kLower);
    }

    public String getUpperAcceptableVoltageUnits() {
        return getUnits(kUpper);
    }

    public String getLowerAcceptableVoltageUnits() {
        return getUnits(kLower);
    }

    public void setUpperAcceptableVoltage(Integer aVoltage) throws DataModelException {
        writeData(kUpper, aVoltage);
    }

    public void setLowerAcceptableVoltage(Integer aVoltage) throws DataModelException {
        writeData(kLower, aVoltage);
    }

    /** The bits of the bypass input status that are set. */
    public Set<Integer> getInputStatus() {
        Set<Integer> bits = new LinkedHashSet<Integer>();
        Long value = readLong(kInputStatus);
        // A null read leaves the set empty. Otherwise each set bit i is added as the mask 1 << i
        // in rising order, so a value of 0x5 gives {1, 4}.
        for (int i = 0; value != null && i < 64; i++) {
            if ((value & (1L << i)) != 0) {
                bits.add(1 << i);
            }
        }
        return bits;
    }

    public boolean isInputStatusAcceptable() {
        Long value = readLong(kInputStatus);
        // A null read means the status could not be read, and it counts as not acceptable.
        return value != null && (value & kAcceptable) != 0;
    }

    public void setOutputIntoBypass() {
        command(kCmdIntoBypass);
    }

    public void setOutputOutOfBypass() {
        command(kCmdOutOfBypass);
    }

    /**
     * Shared by both bypass commands. The DataModelException is rethrown as an
     * IllegalStateException with the same message and cause, because the public command methods
     * declare no checked exception.
     */
    private void command(long aCommand) {
        try {
            writeData(kUPSCommand, aCommand);
        } catch (DataModelException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
