/*
 * Converts in both directions by turning the value into an Integer. Validation asks the
 * communicator for the OID's range on every call and then checks the step. Validation never
 * throws: any failure, from parsing to the range query, reports false.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;

/**
 * An integer setting: accepted within the device's range for the OID and, when step &gt; 0, in whole steps.
 */
public class StringValidatorConverter implements IConverter, IValidator
{
    private IUPSCommunicator theCommunicator;
    private ObjectId theOid;
    /**
     * A step of zero or less turns off the step check.
     */
    private int theStep;

    public StringValidatorConverter(IUPSCommunicator communicator, ObjectId oid, int step)
    {
        theCommunicator = communicator;
        theOid = oid;
        theStep = step;
    }

    public Object convertToComponentFormat(Object value) throws InvalidValueException
    {
        return mBPI2IntConverter.toInteger(value);
    }

    public Object convertToDeviceFormat(Object value) throws InvalidValueException
    {
        return mBPI2IntConverter.toInteger(value);
    }

    public boolean validateValue(Object value)
    {
        try
        {
            int v = mBPI2IntConverter.toInteger(value);
            Object range = theCommunicator.queryRange(theOid.toString());
            // When the range query returns anything but an Integer array, only the step is
            // checked.
            if (range instanceof Integer[])
            {
                Integer[] r = (Integer[]) range;
                // Both bounds are inclusive, so a range of 88 to 110 accepts both 88 and 110.
                if (v < r[0] || v > r[1])
                {
                    return false;
                }
            }
            // For example, with step 5, 105 passes and 107 fails.
            return theStep <= 0 || v % theStep == 0;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
