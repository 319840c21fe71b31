package com.meldevo.testutil;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** What the tests of the agent's parts share: the agent's ini file and a bounded wait. */
public final class AgentSetup
{
    private static final long kWaitMillis = 60000;

    private AgentSetup()
    {
    }

    /** Points the config service (system property iniFile) at a temporary pcssconfig.ini, once per test JVM. */
    public static synchronized void temporaryIniFile() throws IOException
    {
        if (System.getProperty("iniFile") == null)
        {
            File ini = File.createTempFile("pcssconfig", ".ini");
            ini.deleteOnExit();
            Files.writeString(ini.toPath(), "[General]\nLanguage = en\n[LostComms]\nCommsTimeout = 10\n");
            System.setProperty("iniFile", ini.getPath());
        }
    }

    /** Waits until the condition holds, bounded (generously: the machines are shared), and fails if it does not. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + kWaitMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), "condition not reached in " + kWaitMillis + " ms");
    }
}
