package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBinaryPointInteger;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the class to get and set the value for the {MM:DD:YYYY, YYYY:MM:DD,
 * YYYY:DD:MM} usage. Extends AbstractNumericTranslator.
 *
 */
public class DateTranslator extends AbstractNumericTranslator {

    private static final Logger theLogger = LogManager.getLogger(DateTranslator.class);

    /**
     * Dates are unsigned whole numbers with no binary point, stored in theSize bytes (2 by
     * default).
     */
    private boolean theSigned = false;
    private int theBPlocation = 0;
    private int theDDPlocation = 0;

    /**
     * This is the constructor of the DateTranslator.
     *
     * @param theUSBUsage This is the USB usage code
     *
     */
    public DateTranslator(String theUSBUsage) {
        super(theUSBUsage);
        theLogger.debug("Constructor()");
    }

    /**
     * This function will get the data from the UPS, convert the data to make it
     * compliant with MicroLink Model and make it available to the caller.
     *
     * @param device This is an open IUsbUps object
     * @return IMicroLinkDataType This is the MicroLinkDataType object
     *
     * @see IFQUIDDataTranslator#readData()
     *
     */
    public IMicroLinkDataType readData(IUsbUps device) throws InvalidValueException, DeviceClosedException {

        theLogger.debug("readData()");

        MicroLinkBinaryPointInteger uLDate = null;

        // The raw answer is a day count in UPSLink form. It is converted to the MicroLink form
        // below.
        Object ret = device.get(theUSBUsage, 1);

        theLogger.debug("readData() - raw result from UPS for " + theUSBUsage + ": " + ret);

        // Any response that is not an Integer, null included, gives a null result without an
        // exception.
        if (ret instanceof Integer) {
            // convert daysSinceCentury to daysToAddToEpoch for uL
            Integer daysToAddToEpoch = Utils.convertUPSLinkDateTouLDate((Integer) ret);

            try {
                // create a type and put the daysToAddToEpoch into it
                uLDate = new MicroLinkBinaryPointInteger(theSize, theSigned);
                uLDate.setBinaryPointInformation(theBPlocation, theDDPlocation);
                uLDate.setBPIFromDecimalString(daysToAddToEpoch.toString());
            } catch (Exception e) {
                // A failure while building the value is logged and the result is null. Nothing is
                // thrown.
                theLogger.error("Problem creating microlink datatype, returning null: " + e);
                uLDate = null;
            }
        }
        return uLDate;
    }

    /**
     * This function will write data to the UPS, convert data sent by the MicroLink to make it compliant with 
     * PowerChute AC Backend (UPSLink) Model and make it available to the caller.
     * 
     * @param ups This is an open IUsbUps object
     * @param charData This is a char array
     * @return boolean This returns true of false based on the success or failure of the operation
     * 
     * @see IFQUIDDataTranslator#writeData()
     * 
     */
    public boolean writeData(IUsbUps ups, char[] charData) {

        theLogger.debug("writeData for " + theUSBUsage + ", incoming uL data: " + new String(charData));

        Integer incomingDataValue = Utils.convertCharArrayToInteger(charData);
        // This reverses the read conversion. The MicroLink day count becomes the UPSLink day count
        // before it is written.
        Integer daysToWrite = Utils.convertuLDateToUPSLinkDate(incomingDataValue);

        theLogger.debug("daysToWrite after conversion (UPSLink value): " + daysToWrite);

        // The converted count is sent as a decimal string. The return value reports whether the
        // UPS accepted it.
        return ups.set(theUSBUsage, daysToWrite.toString(), 1);
    }

}
