/*
 * Reads UPS usages into a MicroLinkBitfield through a template step: readData builds a fresh
 * bitfield from theSize, isExclusive and theMask, then calls the setULBits hook, which subclasses
 * override to set bits from device replies. Any exception from building the field or from the hook
 * turns the whole result into null. Writes and ranges are not supported here. The fluent setters
 * change the configuration used by the next readData.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the base class for translators that read UPS values into a
 * MicroLink bitfield. Implements IFQUIDDataTranslator.
 *
 */
public class BitFieldTranslator implements IFQUIDDataTranslator {

    private static final Logger theLogger = LogManager.getLogger(BitFieldTranslator.class);

    protected String theUSBUsage;
    protected String theMask = "FFFF"; // the MASK
    protected int theSize = 2; // in bytes
    protected boolean isExclusive = true;
    /**
     * Rebuilt on every readData and set to null on failure; setULBits and setBitFromBoolean write
     * into it, so they only work while readData has created it.
     */
    protected MicroLinkBitfield uLBitfield = null;

    /**
     * This is the default constructor - provided for subclasses that don't need
     * the USB usage param
     *
     */
    public BitFieldTranslator() {
        theLogger.entry();
    }

    /**
     * This is the constructor of the USBPowerSourceBitfieldTranslator.
     *
     * @param theUSBUsage This is the USB usage code
     *
     */
    public BitFieldTranslator(String theUSBUsage) {
        theLogger.entry(theUSBUsage);
        this.theUSBUsage = theUSBUsage;
    }

    @Override
    public IMicroLinkDataType readData(IUsbUps device) throws DeviceClosedException {

        theLogger.entry(theUSBUsage);
        uLBitfield = null;
        try {
            uLBitfield = new MicroLinkBitfield(theSize, isExclusive);
            uLBitfield.setMaskHex(theMask);

            setULBits(device);

        } catch (Exception e) {
            // Errors from the device or a subclass hook are logged, not thrown, so callers see
            // null instead of a partly filled field.
            theLogger.error("Problem creating microlink datatype for usage " + theUSBUsage + ", returning null: " + e);
            uLBitfield = null;
        }

        return uLBitfield;
    }

    /**
     * The default hook sets no bits, so a plain BitFieldTranslator returns a field with nothing
     * set.
     */
    protected void setULBits(IUsbUps device) throws Exception {
        theLogger.debug("Default implementation sets no bits");
    }

    /*
     * This Function will not work
	 */
    public boolean writeData(IUsbUps ups, char[] CharData) {
        theLogger.warn("Method not supported!!!");
        return false;
    }

    /*
     * This Function will not work
	 */
    public Integer[] getRange(IUsbUps device) {
        theLogger.warn("Method not supported!!!");
        return null;
    }

    /**
     * Returns this so calls can be chained; the new mask takes effect on the next readData.
     */
    public BitFieldTranslator setMask(String mask) {
        theLogger.entry(mask);
        theMask = mask;
        return this;
    }

    public BitFieldTranslator setExclusive(boolean isExclusive) {
        theLogger.entry(isExclusive);
        this.isExclusive = isExclusive;
        return this;
    }

    protected void setBitFromBoolean(IUsbUps device, String usage, boolean expected, Integer bit) throws Exception {

        theLogger.entry(device, usage, expected, bit);

        Object ret = device.get(usage, 2);
        theLogger.debug("Raw data from UPS for " + usage + ": " + ret);
        // A matching value sets the bit and a mismatch leaves it clear, while any non-Boolean
        // reply, including null, throws so that readData discards the field.
        if (ret instanceof Boolean) {
            Boolean actual = (Boolean) ret;
            if (expected == actual.booleanValue()) {
                theLogger.debug("Setting uL bit " + bit);
                uLBitfield.setBit(bit);
            }
        } else {
            throw new Exception("Unexpected response type from UPS, returning result: " + uLBitfield);
        }
    }

}
