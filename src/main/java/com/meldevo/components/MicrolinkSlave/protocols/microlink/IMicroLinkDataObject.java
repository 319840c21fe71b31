/*
 * Contract for an object that keeps one part of the public data cache in step with MicroLink. Both
 * reset and update read an IMicrolinkUpdate and write into the updatable cache, while setValue
 * writes back through a SlaveEngine and returns an int status.
 */
package com.meldevo.components.MicrolinkSlave.protocols.microlink;

import com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache;
import com.meldevo.lib.microlink.SlaveEngine;
import com.meldevo.lib.microlink.interfaces.IMicrolinkUpdate;

import java.util.Map;

/**
 * Moves one usage from the MicroLink snapshots into the data cache.
 */
public interface IMicroLinkDataObject
{
    /**
     * Unlike update, reset also gets the map of usage names to their data objects and the
     * communication-established flag.
     */
    void reset(Map<String, IMicroLinkDataObject> usageAssociations, boolean commEstablishedMode,
        IMicrolinkUpdate updateObject, IMicroLinkUpdatablePublicDataCache modelUpdatedData);

    void update(IMicrolinkUpdate updateObject, IMicroLinkUpdatablePublicDataCache modelUpdatedData);

    int setValue(SlaveEngine slaveEngine, Object data);
}
