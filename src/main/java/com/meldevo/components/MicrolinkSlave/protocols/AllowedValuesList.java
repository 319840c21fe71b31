/*
 * Mutable holder of allowed values that starts as an empty array; setList stores the caller's
 * array itself, without copying it.
 */
package com.meldevo.components.MicrolinkSlave.protocols;

import com.meldevo.components.MicrolinkSlave.Interfaces.IAllowedValues;

public class AllowedValuesList implements IAllowedValues
{
    private Object[] theList = new Object[0];

    public void setList(Object[] list)
    {
        theList = list;
    }

    @Override
    public Object[] getList()
    {
        return theList;
    }
}
