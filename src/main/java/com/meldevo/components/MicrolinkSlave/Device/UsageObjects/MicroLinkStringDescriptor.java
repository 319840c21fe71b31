/*
 * Describes a fixed-size string usage by its byte size and encoding name, both set at
 * construction, and pairs raw device bytes with this descriptor in string usage data.
 */
package com.meldevo.components.MicrolinkSlave.Device.UsageObjects;

import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IStringDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;

public class MicroLinkStringDescriptor extends AbstractMicroLinkUsageDescriptor implements IStringDescriptor
{
    private static final long serialVersionUID = 1L;

    /**
     * Stored as given; it is not checked here against any known character set.
     */
    private final String theEncoding;

    public MicroLinkStringDescriptor(int size, String encoding)
    {
        theSize = size;
        theEncoding = encoding;
    }

    @Override
    public String getEncoding()
    {
        return theEncoding;
    }

    @Override
    public IUsageData createUsageData(char[] dataArray)
    {
        return new MicroLinkStringUsageData(dataArray, this);
    }
}
