package com.meldevo.components.MicrolinkSlave.Interfaces;

/**
 * Loads a native protocol library (instead of System.loadLibrary).
 */
public interface IProtocolResourceLoader
{
    /**
     * Takes a library name, as System.loadLibrary does, not a file path.
     */
    void loadProtocolLibrary(String libraryName);
}
