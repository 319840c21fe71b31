/*
 * Reads an integer from the UPS and scales it by a power of ten. A subclass may then adjust it
 * through convertToPCBEFormat, and the result is encoded as a MicroLinkBinaryPointInteger built
 * from theSize, theSigned and the two binary-point positions. The fluent setters configure the
 * exponent and positions before reads and return this, so they can be chained. A non-Integer
 * reading or any exception while encoding yields null.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBinaryPointInteger;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for FQUN floating point data translators.
 * 
 * Provides the read callback method for floating point types.
 * 
 */
public class FloatTranslator extends AbstractNumericTranslator {

    private static final Logger theLogger = LogManager.getLogger(FloatTranslator.class);

    /**
     * Decimal exponent applied to the raw reading, e.g. raw 1234 with exponent -1 gives 123.4; it
     * must not be null when readData runs, because doubleValue is called on it.
     */
    protected Integer theExponent = 0;
    /**
     * Stays false unless a subclass assigns it; it is passed straight to the
     * MicroLinkBinaryPointInteger constructor.
     */
    protected boolean theSigned = false;
    protected int theBPlocation = 0;
    protected int theDDPlocation = 0;
    
    public FloatTranslator(String fqun) {
        super(fqun);
    }
    
    @Override
    public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException, UnsupportedUsageException {
        theLogger.entry(theUSBUsage);

        MicroLinkBinaryPointInteger uLBPI = null;
        
        Object dataFromUPS = ups.get(theUSBUsage, 1);
        theLogger.debug("raw data from UPS for "+theUSBUsage+": "+dataFromUPS);
        
        if(dataFromUPS instanceof Integer) {
            
            // Worked example: exponent -2 gives a multiplier of 0.01, so a raw reading of 5000
            // becomes 50.0.
            Double multiplier = Math.pow(10, (theExponent.doubleValue()));

            Double upsValue = ((Integer)dataFromUPS).doubleValue() * multiplier;
            theLogger.debug("Value before subclass conversion: "+upsValue);
                
            // The hook runs after scaling, so an override receives the scaled value, not the raw
            // count.
            upsValue = convertToPCBEFormat(upsValue);
            theLogger.debug("Value after subclass conversion, before setting in uLBPI: "+upsValue);
            
            try {
                
                uLBPI = new MicroLinkBinaryPointInteger(theSize, theSigned);
                uLBPI.setBinaryPointInformation(theBPlocation, theDDPlocation);
                // Double.toString yields forms such as "50.0", and exponent notation such as
                // "1.0E7" for magnitudes of ten million or more; a parse failure is caught below
                // and yields null.
                uLBPI.setBPIFromDecimalString(upsValue.toString());
                
            }
            catch(Exception e) {
                theLogger.error("Problem creating microlink datatype for "+theUSBUsage+", returning null: "+e);
                uLBPI = null;
            }
        }
        
        return uLBPI;
    }

    /**
     * Identity conversion; protected so a subclass can substitute its own unit or scale change.
     */
    protected Double convertToPCBEFormat(Double value) {
        theLogger.debug("No conversion required");
        return value;
    }
    
    public FloatTranslator setExponent(Integer exp) {
        this.theExponent = exp;
        return this;
    }

    public FloatTranslator setBPLocation(int bpLoc) {
        this.theBPlocation = bpLoc;
        return this;
    }
        
    public FloatTranslator setDDPlocation(int ddLoc) {
        this.theDDPlocation = ddLoc;
        return this;
    }
    
}
