package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;

/**
 * MicroLink bits from a UPS-Link hex register (the status 'Q': 08 on line, 10 on battery, 20 overload, 80 replace
 * battery, ...): each (register bits, MicroLink bit) pair sets the bit when the register has those bits; read only.
 */
public class BitFieldTranslator implements IFQUIDDataTranslator
{
    private String theUpslinkCommand;
    private String theMask;
    private int[] theBits;

    /**
     * Takes (register bits, MicroLink bit) pairs. An unpaired last element is ignored.
     */
    public BitFieldTranslator(String theUpslinkCommand, String theMask, int... theRegisterAndULBits)
    {
        this.theUpslinkCommand = theUpslinkCommand;
        this.theMask = theMask;
        this.theBits = theRegisterAndULBits;
    }

    public IMicroLinkDataType readData(ISerialUPS theUPS) throws Exception
    {
        // The response must be hex, or NumberFormatException is thrown.
        int register = Integer.parseInt(read(theUPS, theUpslinkCommand).trim(), 16);
        // A fresh 2-byte field on each read, so a bit not found in the register stays cleared.
        MicroLinkBitfield data = new MicroLinkBitfield(2, false);
        data.setMaskHex(theMask);
        // For example, pairs (0x08, 0) and (0x10, 1) with register "18" set bits 0 and 1.
        for (int i = 0; i + 1 < theBits.length; i += 2)
        {
            // Any one of the pair's register bits is enough to set the MicroLink bit.
            if ((register & theBits[i]) != 0)
            {
                data.setBit(theBits[i + 1]);
            }
        }
        return data;
    }

    /**
     * Read only, so every write is refused.
     */
    public boolean writeData(ISerialUPS theUPS, char[] data)
    {
        return false;
    }

    public Integer[] getRange(ISerialUPS theUPS)
    {
        return null;
    }
}
