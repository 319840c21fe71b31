package com.meldevo.components.MicrolinkSlave.protocols;

import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolTranslatorClient;

/**
 * Common state of the protocol translators.
 */
public abstract class BaseProtocolTranslator
{
    protected IProtocolTranslatorClient theClient;
    /**
     * The MicroLink monitor client synchronizes on this same object before it pushes data to
     * theClient.
     */
    protected Object theMutex;
    protected boolean theIsProtocolSupportedFlag;

    public BaseProtocolTranslator(IProtocolTranslatorClient client, Object mutex, boolean isProtocolSupported)
    {
        theClient = client;
        theMutex = mutex;
        theIsProtocolSupportedFlag = isProtocolSupported;
    }

    /** Names of the communication properties the translator needs (none by default). */
    public String[] getCommParameterList()
    {
        // Returns a new empty array, never null.
        return new String[0];
    }
}
