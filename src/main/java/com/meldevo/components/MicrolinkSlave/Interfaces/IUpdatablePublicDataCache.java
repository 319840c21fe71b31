/*
 * Write side of the public data cache, keyed by ObjectId, through which the protocol side stores
 * values, allowed values, access masks and display formatters.
 */
package com.meldevo.components.MicrolinkSlave.Interfaces;

import com.meldevo.components.MicrolinkSlave.stubs.ObjectId;

/**
 * A public data cache that the protocol side fills.
 */
public interface IUpdatablePublicDataCache extends IPublicDataCache
{
    void setValue(ObjectId objectId, Object value);

    void setAllowedValues(ObjectId objectId, IAllowedValues allowedValues);

    void setAccessMask(ObjectId objectId, Integer accessMask);

    void setValueFormatter(ObjectId objectId, IFormatter formatter);
}
