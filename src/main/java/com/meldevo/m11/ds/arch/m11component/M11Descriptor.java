/*
 * Holds a component's name and version as a serializable value.
 */
package com.meldevo.m11.ds.arch.m11component;

import java.io.Serializable;

/**
 * Name and version of a loaded M11 component (the value of Listof).
 */
public class M11Descriptor implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String theName;
    private String theVersion;

    public M11Descriptor(String aName, String aVersion)
    {
        theName = aName;
        theVersion = aVersion;
    }

    public String getName()
    {
        return theName;
    }

    public String getVersion()
    {
        return theVersion;
    }

    public String toString()
    {
        // Joins name and version with a single space, for example "picard 1.0"; a null field
        // prints as "null".
        return theName + " " + theVersion;
    }
}
