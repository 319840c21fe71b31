package com.meldevo.components.MicrolinkSlave.stubs;

import java.io.Serializable;

/**
 * A dotted object id, such as "3.1.2.1", as the MicrolinkSlave data caches use it.
 */
public class ObjectId implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String theId;

    public ObjectId(String id)
    {
        // A null id makes equals and hashCode throw NullPointerException.
        theId = id;
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof ObjectId) && theId.equals(((ObjectId) o).theId);
    }

    @Override
    public int hashCode()
    {
        return theId.hashCode();
    }

    @Override
    public String toString()
    {
        return theId;
    }
}
