/*
 * Reads the usage as an integer and returns it as an enumeration sized by the translator's size,
 * or null when the device gives no integer.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkEnum;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

/** The cause of the last transfer to battery, the UPS's input fail cause as an enumeration. */
public class UPSStatusChangeCauseTranslator extends AbstractNumericTranslator
{
    public UPSStatusChangeCauseTranslator(String usage)
    {
        super(usage);
    }

    @Override
    public IMicroLinkDataType readData(IUsbUps ups)
    {
        Object o = ups.get(theUSBUsage, 1);
        if (!(o instanceof Integer))
        {
            return null;
        }
        MicroLinkEnum result = new MicroLinkEnum(theSize);
        // The integer is passed in as its decimal text, so 7 goes in as "7".
        result.setEnumFromDecimalString(o.toString());
        return result;
    }
}
