/*
 * Translates the output voltage between the device's volts and a bit field where each bit position
 * stands for one nominal voltage from a fixed table. A read sets the bit whose table voltage
 * equals the device value and attaches a mask of the table voltages inside the device's range. A
 * write takes a bit position and sends that bit's voltage to the device.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.Utils;

/**
 * Output voltage setting: one bit per nominal voltage; the mask is the voltages within the UPS's range.
 */
public class VoltageSettingTranslator extends BitFieldTranslator
{
    /**
     * The index is the bit position. Entries of -1 are bits with no voltage, so reads never set
     * them and writes refuse them.
     */
    private static final int[] kVoltages = {100, 120, 200, 208, 220, 230, 240, -1, -1, -1, -1, 115};

    public VoltageSettingTranslator(String usage)
    {
        super(usage);
    }

    @Override
    public IMicroLinkDataType readData(IUsbUps device) throws DeviceClosedException
    {
        MicroLinkBitfield result = (MicroLinkBitfield) super.readData(device);
        Object min = device.getRange(theUSBUsage, 0);
        Object max = device.getRange(theUSBUsage, 1);
        // Without an integer range from the device, or without a base result, the result goes back
        // with no mask set here.
        if (result != null && min instanceof Integer && max instanceof Integer)
        {
            long mask = 0;
            for (int bit = 0; bit < kVoltages.length; bit++)
            {
                if (kVoltages[bit] >= (Integer) min && kVoltages[bit] <= (Integer) max)
                {
                    // For example, a range of 200 to 240 sets bits 2 through 6, giving mask 7c.
                    mask |= 1L << bit;
                }
            }
            result.setMaskHex(Long.toHexString(mask));
        }
        return result;
    }

    @Override
    protected void setULBits(IUsbUps device) throws Exception
    {
        Object o = device.get(theUSBUsage, 1);
        for (int bit = 0; bit < kVoltages.length; bit++)
        {
            // Only an exact Integer match sets a bit, so a value such as 110 sets none.
            if (Integer.valueOf(kVoltages[bit]).equals(o))
            {
                uLBitfield.setBit(bit);
            }
        }
    }

    @Override
    public boolean writeData(IUsbUps ups, char[] data)
    {
        Integer bit = Utils.convertCharArrayToBitPosition(data);
        // Refuses bit positions past the table or on a -1 entry, for example bit 8.
        if (bit == null || bit >= kVoltages.length || kVoltages[bit] < 0)
        {
            return false;
        }
        return ups.set(theUSBUsage, String.valueOf(kVoltages[bit]), 1);
    }
}
