package com.meldevo.components.MicrolinkSlave.Interfaces;

/**
 * Receives the data caches of a protocol translator.
 */
public interface IProtocolTranslatorClient
{
    /**
     * MicroLinkSlaveComponent ignores caches in which no UPS is present.
     */
    void updateData(IPublicDataCache dataCache);
}
