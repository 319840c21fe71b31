package com.meldevo.m11.components.MicroLinkPowerSource.Exceptions;

/** Thrown when a data object is read before it received its first value. */
public class NotInitializedException extends Exception {

    /**
     * InternalTemp.getData throws this for position 0 before the first temperature arrives.
     */
    public NotInitializedException() {
        super();
    }

    public NotInitializedException(String aMessage) {
        super(aMessage);
    }
}
