package com.meldevo.lib.microlink.interfaces;

/**
 * Receives the snapshots of the MicroLink slave state machine.
 */
public interface IMicroLinkSlaveClient
{
    /**
     * Each snapshot carries the comm state, the blob and the usages.
     */
    void microlinkUpdate(IMicrolinkUpdate update);
}
