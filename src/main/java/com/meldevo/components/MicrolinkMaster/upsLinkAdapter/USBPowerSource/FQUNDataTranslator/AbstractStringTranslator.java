package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides a default constructor and adds the catchall methods for
 * some methods that are not supported in the higher layer abstraction classes.
 */
public abstract class AbstractStringTranslator implements IFQUIDDataTranslator {

    private static final Logger theLogger = LogManager.getLogger(AbstractStringTranslator.class);

    /**
     * default constructor
     *
     */
    public AbstractStringTranslator() {
        // default constructor
    }

    /**
     * This function will write the data to the UPS, it will not work
     *
     * @param ups         This is an open IUsbUps object
     * @param charData    This is a char array
     * @return boolean always false, as writing is not supported
     * @see IFQUIDDataTranslator#writeData()
     *
     */
    public boolean writeData(IUsbUps ups, char[] charData) {
        // Every call is rejected with a warning and nothing is sent to the UPS. A subclass that
        // needs writes must override this.
        theLogger.warn("Method not supported!!!");
        return false;
    }

    /**
     * This function will get the range, it will not work
     *
     * @param device This is an open IUsbUps object
     * @return always null, as ranges are not supported
     * @see IFQUIDDataTranslator#getRange()
     *
     */
    public Integer[] getRange(IUsbUps device) {
        // String values have no range, so this always returns null. Callers must check for null
        // before indexing.
        theLogger.warn("Method not supported!!!");
        return null;
    }

}
