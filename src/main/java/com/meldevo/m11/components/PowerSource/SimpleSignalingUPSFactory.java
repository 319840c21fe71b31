/*
 * Lazily builds one shared SimpleSignalingUPS, so every caller of the enum constant gets the same
 * device object.
 */
package com.meldevo.m11.components.PowerSource;

public enum SimpleSignalingUPSFactory
{
    INSTANCE;

    private ISimpleSignalingUPS theUPS;

    public synchronized ISimpleSignalingUPS getSimpleSignalingUPS()
    {
        if (theUPS == null)
        {
            theUPS = new SimpleSignalingUPS();
        }
        return theUPS;
    }
}
