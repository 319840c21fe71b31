package com.meldevo.components.MicrolinkSlave.Interfaces;

/**
 * The values a data item may take.
 */
public interface IAllowedValues
{
    /**
     * Elements are typed as Object, so callers must check their types.
     */
    Object[] getList();
}
