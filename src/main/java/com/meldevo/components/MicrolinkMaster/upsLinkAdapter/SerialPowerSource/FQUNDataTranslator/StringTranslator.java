/*
 * Reads a UPS-Link text answer into a fixed-length MicroLink string; writes are refused and no
 * range is given. The answer "NA" is turned into an exception so the UPS's refusal is not reported
 * as text.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkString;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;

/**
 * A UPS-Link text answer (serial number, model, firmware, name) as a MicroLink string; read only.
 */
public class StringTranslator implements IFQUIDDataTranslator
{
    private String theUpslinkCommand;
    /**
     * The MicroLink string length, fixed per FQUID: 14 for "n" and 32 for Ctrl-A.
     */
    private int theLength;

    public StringTranslator(String theUpslinkCommand, int theLength)
    {
        this.theUpslinkCommand = theUpslinkCommand;
        this.theLength = theLength;
    }

    public IMicroLinkDataType readData(ISerialUPS theUPS) throws Exception
    {
        String response = read(theUPS, theUpslinkCommand);
        if ("NA".equals(response))
        {
            // The exception marks the FQUID as unsupported, not as a communication failure.
            throw new UnsupportedUsageException("UPS-Link command " + theUpslinkCommand + " not available");
        }
        return new MicroLinkString(theLength, response.trim());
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
