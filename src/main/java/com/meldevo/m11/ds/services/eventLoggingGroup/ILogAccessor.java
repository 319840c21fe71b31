package com.meldevo.m11.ds.services.eventLoggingGroup;

import java.util.Vector;

/**
 * Access to the logged events.
 */
public interface ILogAccessor
{
    /**
     * Raw Vector of the logged events; callers must handle any Exception.
     */
    Vector getAll() throws Exception;
}
