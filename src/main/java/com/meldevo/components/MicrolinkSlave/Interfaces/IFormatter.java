package com.meldevo.components.MicrolinkSlave.Interfaces;

/**
 * Formats a cached value for display.
 */
public interface IFormatter
{
    /**
     * Receives the value as an Object, so implementations must check its type.
     */
    String format(Object value);
}
