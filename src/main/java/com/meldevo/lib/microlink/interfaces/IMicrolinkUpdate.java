package com.meldevo.lib.microlink.interfaces;

import com.meldevo.lib.microlink.Blob;
import com.meldevo.lib.microlink.Usage;

/**
 * A snapshot of the device data: the blob, its usages and the communication state.
 */
public interface IMicrolinkUpdate
{
    /**
     * These are the values of getCommState. They start at 1.
     */
    int kCommStateUnknown = 1;
    int kCommStateLost = 2;
    int kCommStateEstablished = 3;

    int getCommState();

    String getSerialNumber();

    String getModelName();

    Blob getBlob();

    /**
     * Usages are looked up by their FQUN.
     */
    Usage getUsage(String fqun);

    /** The raw bytes of the usage in the snapshot, null if the device does not have the usage. */
    char[] getSnapshotValue(String fqun);
}
