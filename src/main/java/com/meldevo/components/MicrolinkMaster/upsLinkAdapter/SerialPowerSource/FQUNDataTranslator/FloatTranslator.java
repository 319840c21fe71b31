/*
 * Reads a UPS-Link measurement and converts it into a MicroLink binary point integer; writes are
 * refused and no range is given. It strips any colon from the answer and multiplies by a
 * whole-number factor. It then hands the result to the binary point integer as a plain decimal
 * string.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBinaryPointInteger;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;

import java.math.BigDecimal;

/**
 * A UPS-Link measurement ("118.3", runtime "0045:" in minutes) times a unit factor, as a MicroLink binary point
 * integer; read only.
 */
public class FloatTranslator implements IFQUIDDataTranslator
{
    private String theUpslinkCommand;
    private int theSize;
    private int theBPLocation;
    private int theDDPLocation;
    /**
     * The factor converts the UPS's unit to MicroLink's; 60 turns runtime minutes into seconds.
     */
    private int theFactor;

    public FloatTranslator(String theUpslinkCommand, int theSize, int theBPLocation, int theDDPLocation, int theFactor)
    {
        this.theUpslinkCommand = theUpslinkCommand;
        this.theSize = theSize;
        this.theBPLocation = theBPLocation;
        this.theDDPLocation = theDDPLocation;
        this.theFactor = theFactor;
    }

    public IMicroLinkDataType readData(ISerialUPS theUPS) throws Exception
    {
        // Removing ':' makes "0045:" parse as 45; with factor 60 the value becomes 2700.
        BigDecimal value = new BigDecimal(read(theUPS, theUpslinkCommand).replace(":", "").trim());
        MicroLinkBinaryPointInteger data = new MicroLinkBinaryPointInteger(theSize, false);
        data.setBinaryPointInformation(theBPLocation, theDDPLocation);
        // toPlainString keeps the decimal string free of exponent notation, which
        // BigDecimal.toString can produce.
        data.setBPIFromDecimalString(value.multiply(BigDecimal.valueOf(theFactor)).toPlainString());
        return data;
    }

    public boolean writeData(ISerialUPS theUPS, char[] data)
    {
        return false;
    }

    public Integer[] getRange(ISerialUPS theUPS)
    {
        return null;
    }
}
