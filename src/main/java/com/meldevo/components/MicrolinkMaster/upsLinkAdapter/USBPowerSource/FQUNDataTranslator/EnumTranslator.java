/*
 * Reads one enumeration value from the UPS and wraps it in a MicroLinkEnum whose range comes from
 * theMinMaxArr, which TranslatorUtils.initMinMax is given first. readData goes on only when that
 * call returns true. It then runs defineAllowedValues once per instance, reads the raw value and
 * maps the countdown-not-in-progress constant to "-1". Last, it builds the enum from that decimal
 * string. A failed initialisation or a non-Integer reading gives null, and so does a failure while
 * constructing the enum.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkEnum;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSLinkConstants;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.TranslatorUtils;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for FQUN enumeration data translators.
 * 
 * Provides the read callback method for enumerations.
 * 
 */
public class EnumTranslator extends AbstractNumericTranslator {

    private static final Logger theLogger = LogManager.getLogger(EnumTranslator.class);

    /**
     * Shared with subclasses and checked by readData before calling defineAllowedValues; an
     * override that leaves it false runs again on every read.
     */
    protected boolean isAllowedValuesDefined = false;

    public EnumTranslator(String fqun) {
        super(fqun);
        theLogger.entry(fqun);
    }

    @Override
    public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException {
        theLogger.entry(theUSBUsage);

        MicroLinkEnum uLEnum = null;

        // When this returns false nothing is read from the UPS and null is returned; elements 0
        // and 1 of theMinMaxArr are used below as the enum's range bounds.
        if (TranslatorUtils.initMinMax(ups, theUSBUsage, theMinMaxArr)) {

            if (!isAllowedValuesDefined)
                defineAllowedValues();

            Object dataFromUPS = ups.get(theUSBUsage, 1);

            theLogger.debug("Raw data from UPS for " + theUSBUsage + ": " + dataFromUPS);

            if (dataFromUPS instanceof Integer) {

                String enumAsString = null;

                // The countdown-not-in-progress constant is reported as "-1" instead of its raw
                // value; any other Integer keeps its plain decimal form, for example 3 becomes
                // "3".
                if (IUPSLinkConstants.COUNTDOWN_NOT_IN_PROGRESS.equals((Integer) dataFromUPS))
                    enumAsString = "-1";
                else
                    enumAsString = ((Integer) dataFromUPS).toString();

                try {

                    uLEnum = new MicroLinkEnum(theSize);
                    uLEnum.addEnumRangeInfo(theMinMaxArr[0].toString(), theMinMaxArr[1].toString(), "EnumTranslator for " + theUSBUsage);
                    uLEnum.setEnumFromDecimalString(enumAsString);

                } catch (Exception e) {
                    // An exception from the constructor leaves uLEnum null; exceptions from the
                    // later steps are only logged here.
                    theLogger.error("Problem creating microlink datatype, returning null: " + e);
                }
            }

        }

        return uLEnum;
    }

    /**
     * Default hook that records no values and only sets the flag; it is protected so a subclass
     * can replace it.
     */
    protected void defineAllowedValues() {
        theLogger.entry("default implementation");

        isAllowedValuesDefined = true;

        return;
    }
}
