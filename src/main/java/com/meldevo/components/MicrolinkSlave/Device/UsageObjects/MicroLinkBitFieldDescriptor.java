/*
 * Describes a bitfield usage by its size in bytes, whether its bits are exclusive, its list of
 * named bits and its mask of supported bits, all fixed at construction. createUsageData pairs raw
 * device bytes with this descriptor in a bitfield usage data object, which reads these settings
 * back through the getters.
 */
package com.meldevo.components.MicrolinkSlave.Device.UsageObjects;

import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;

import java.util.List;

@SuppressWarnings("rawtypes")
public class MicroLinkBitFieldDescriptor extends AbstractMicroLinkUsageDescriptor implements IBitFieldDescriptor
{
    private static final long serialVersionUID = 1L;

    private final boolean theExclusiveFlag;
    private final List theValueList;
    /**
     * Supplied by the caller and not derived from the value list; by the interface's description,
     * its set bits mark the bits the device supports.
     */
    private final long theMask;

    public MicroLinkBitFieldDescriptor(int size, boolean exclusiveFlag, List valueList, long mask)
    {
        theSize = size;
        theExclusiveFlag = exclusiveFlag;
        theValueList = valueList;
        theMask = mask;
    }

    @Override
    public boolean getExclusiveFlag()
    {
        return theExclusiveFlag;
    }

    @Override
    public List getValueList()
    {
        return theValueList;
    }

    @Override
    public long getMask()
    {
        return theMask;
    }

    @Override
    public IUsageData createUsageData(char[] dataArray)
    {
        return new MicroLinkBitFieldUsageData(dataArray, this);
    }
}
