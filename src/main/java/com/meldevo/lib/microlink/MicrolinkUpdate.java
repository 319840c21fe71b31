/*
 * Carries what the slave HSM hands to its client: a value blob, the usage map, and the comm state,
 * all set through the setters. A value is read by looking up its usage's offset and size in the
 * map and copying those bytes out of the blob, so both the map and the blob must be set. The
 * serial number and model name are read this way and trimmed into text.
 */
package com.meldevo.lib.microlink;

import com.meldevo.lib.microlink.interfaces.IMicrolinkUpdate;

import java.util.Map;

/**
 * Snapshot handed from the MicroLinkSlaveHSM to its client.
 */
public class MicrolinkUpdate implements IMicrolinkUpdate
{
    public static final String kSerialNumberFQUN = "2:4.9.40";
    public static final String kModelNameFQUN = "2:4.9.44";

    private Blob theBlob;
    private Map<String, Usage> theUsages;
    private int theCommState;

    public void setValueSnapshot(Blob blob)
    {
        theBlob = blob;
    }

    public void setUsagesMap(Map<String, Usage> usages)
    {
        theUsages = usages;
    }

    public void setCommState(int commState)
    {
        theCommState = commState;
    }

    @Override
    public int getCommState()
    {
        return theCommState;
    }

    @Override
    public String getSerialNumber()
    {
        return getString(kSerialNumberFQUN);
    }

    @Override
    public String getModelName()
    {
        return getString(kModelNameFQUN);
    }

    @Override
    public Blob getBlob()
    {
        return theBlob;
    }

    @Override
    public Usage getUsage(String fqun)
    {
        // Lookup is by exact key, so the FQUN must be written the way the map's keys are.
        return (theUsages == null || fqun == null) ? null : theUsages.get(fqun);
    }

    @Override
    public char[] getSnapshotValue(String fqun)
    {
        Usage usage = getUsage(fqun);
        // This also returns null when the usage's bytes lie outside the blob.
        return (usage == null || theBlob == null) ? null : theBlob.copyDeviceDescriptorCharArray(usage.getOffset(), usage.getSize());
    }

    /** The usage as a NUL-trimmed string, null if absent. */
    private String getString(String fqun)
    {
        char[] value = getSnapshotValue(fqun);
        if (value == null)
        {
            return null;
        }
        // Trailing NULs and spaces are stripped, so "AB\0 " gives "AB" and a value made only of
        // padding gives "".
        int end = value.length;
        while (end > 0 && (value[end - 1] == 0 || value[end - 1] == ' '))
        {
            end--;
        }
        return new String(value, 0, end);
    }
}
