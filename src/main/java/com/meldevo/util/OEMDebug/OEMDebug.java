package com.meldevo.util.OEMDebug;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extra tracing for OEM builds, on when the system property "OEM" is "true".
 */
public class OEMDebug
{
    private static final Logger theLogger = LogManager.getLogger(OEMDebug.class);

    /**
     * Read once at class load; only the value "true", in any letter case, turns it on.
     */
    public static boolean OEM = Boolean.getBoolean("OEM");

    public static void log(String aMessage)
    {
        theLogger.info(aMessage);
    }
}
