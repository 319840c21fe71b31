/*
 * Describes an enumeration usage by its size in bytes, its list of named values and a range that
 * may be null, all fixed at construction. Signedness is not stored but derived from the range on
 * each call. createUsageData pairs raw device bytes with this descriptor in an enumeration usage
 * data object.
 */
package com.meldevo.components.MicrolinkSlave.Device.UsageObjects;

import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IEnumRange;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;

import java.util.List;

@SuppressWarnings("rawtypes")
public class MicroLinkEnumerationDescriptor extends AbstractMicroLinkUsageDescriptor implements IEnumerationDescriptor
{
    private static final long serialVersionUID = 1L;

    private final List theValueList;
    private final MicroLinkEnumRange theEnumRange;

    public MicroLinkEnumerationDescriptor(int size, List valueList, MicroLinkEnumRange enumRange)
    {
        theSize = size;
        theValueList = valueList;
        theEnumRange = enumRange;
    }

    @Override
    public IEnumRange getEnumRange()
    {
        return theEnumRange;
    }

    @Override
    public List getValueList()
    {
        return theValueList;
    }

    /** Signed when the range reaches below zero. */
    @Override
    public boolean getSignedFlag()
    {
        // A null range counts as unsigned; a start of -5 makes it signed and a start of 0 does
        // not, whatever the end index is.
        return theEnumRange != null && theEnumRange.getStartIndex() < 0;
    }

    @Override
    public IUsageData createUsageData(char[] dataArray)
    {
        return new MicroLinkEnumerationUsageData(dataArray, this);
    }
}
