/*
 * Holds the name, access and size shared by usage descriptors. It has setters for name and access
 * only, so subclasses set the size through the protected field.
 */
package com.meldevo.components.MicrolinkSlave.Device.UsageObjects;

import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;

import java.io.Serializable;

/**
 * Common part of the usage descriptors (kept in the serialized master dictionary).
 */
public abstract class AbstractMicroLinkUsageDescriptor implements IUsageDescriptor, Serializable
{
    /**
     * Changing this value makes descriptors serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    protected int theSize;
    protected String theName;
    protected String theAccess;

    @Override
    public String getName()
    {
        return theName;
    }

    @Override
    public void setName(String name)
    {
        theName = name;
    }

    @Override
    public String getAccess()
    {
        return theAccess;
    }

    @Override
    public void setAccess(String access)
    {
        theAccess = access;
    }

    @Override
    public int getSize()
    {
        return theSize;
    }

    @Override
    public String toString()
    {
        // Ends with a newline, so several descriptors can be concatenated one per line.
        return getClass().getSimpleName() + ": " + theName + " (" + theAccess + ", " + theSize + " bytes)\n";
    }
}
