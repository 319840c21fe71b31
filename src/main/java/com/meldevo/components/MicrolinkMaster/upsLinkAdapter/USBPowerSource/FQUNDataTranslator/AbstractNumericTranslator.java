package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.TranslatorUtils;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is the base class for all numeric classes.<BR>
 * It provides boilerplate code for the implementation of the following methods
 *  writeData
 *      - write the value to the ups
 *  getRange
 *      - read the min/max bounds of the usage
 * 
 * @see     IFQUIDDataTranslator
 * 
 */
public abstract class AbstractNumericTranslator implements IFQUIDDataTranslator {

    private static final Logger theLogger = LogManager.getLogger(AbstractNumericTranslator.class);

    /**
     * Set once by the constructor. Every write and range query of this translator goes to this
     * usage.
     */
    protected String theUSBUsage;
    /**
     * Width of the value in bytes. setSize changes it without any check.
     */
    protected int theSize = 2;  // default is short
    /**
     * TranslatorUtils.initMinMax fills this array in place. Index 0 holds the minimum and index 1
     * the maximum.
     */
    protected Integer[] theMinMaxArr = new Integer[] {null, null};

    /**
     * This is the constructor of the NumericTranslator.
     * 
     * @param   theUSBUsage This is the USB usage code
     * 
     */
    public AbstractNumericTranslator(String theUSBUsage) {
        theLogger.entry(theUSBUsage);
        this.theUSBUsage = theUSBUsage;

    }

    /**
     * This function will write the data to the UPS.
     * 
     * @param   ups This is an open IUsbUps object
     * @param   charData This is a char array
     * @return  boolean This is to indicate that the data has been written correctly.
     * 
     * @see IFQUIDDataTranslator#writeData()
     * 
     */
    public boolean writeData(IUsbUps ups, char[] charData) {

            theLogger.entry(theUSBUsage);
            boolean opStatus = false;
            // The char data is parsed as an integer and sent to the UPS as its decimal string.
            Integer incomingDataValue = Utils.convertCharArrayToInteger(charData);
            opStatus = ups.set(theUSBUsage, incomingDataValue.toString(), 1);
            
            // exit logs the status and returns it unchanged.
            return theLogger.exit(opStatus);
    }

    /**
     * This function wraps the get range command
     * 
     * @param   device This is an open IUsbUps object
     * @return  min max bounds for a property
     * 
     * @see IFQUIDDataTranslator#getRange()
     * 
     */
    public Integer[] getRange(IUsbUps device) {
        theLogger.entry(theUSBUsage);

        Integer[] theResult = null;

        // On success the array held by this translator is returned itself, so edits by a caller
        // show up in later calls. When initMinMax fails the result is null.
        if(TranslatorUtils.initMinMax(device, theUSBUsage, theMinMaxArr)) {
            theResult = theMinMaxArr;
        }
        
        if (theResult != null) {
            theLogger.debug("returning range, min: " + theResult[0] + ", max: " + theResult[1]);
        }

        return theResult;
    }

       /**
     * This function is used set the size
     * @param sizeInBytes the size in bytes
     * @return IFQUIDDataTranslator This is the translator object with size set.
     * 
     */
    public IFQUIDDataTranslator setSize(int sizeInBytes) {
        theLogger.entry(sizeInBytes);
        // Returns this so it can be chained right after construction.
        theSize = sizeInBytes;
        return this;
    }

}
