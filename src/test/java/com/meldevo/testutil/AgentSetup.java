package com.meldevo.testutil;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/** What the tests of the agent's parts share: the agent's ini file, a bounded wait and an event recorder. */
public final class AgentSetup
{
    private static final long kWaitMillis = 60000;

    private AgentSetup()
    {
    }

    /** Points the config service (system property iniFile) at a temporary pcssconfig.ini, once per test JVM. */
    public static synchronized void temporaryIniFile() throws IOException
    {
        // Only the first call in a JVM writes a file. An iniFile property that is already set, by
        // the command line or an earlier test, is kept.
        if (System.getProperty("iniFile") == null)
        {
            File ini = File.createTempFile("pcssconfig", ".ini");
            // Removed when the test JVM exits.
            ini.deleteOnExit();
            Files.writeString(ini.toPath(), "[General]\nLanguage = en\n[LostComms]\nCommsTimeout = 10\n");
            System.setProperty("iniFile", ini.getPath());
        }
    }

    /** Waits until the condition holds, bounded (generously: the machines are shared), and fails if it does not. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + kWaitMillis;
        // Polls every 100 ms for up to 60 s. The condition is checked once more below, so a
        // success in the last interval still passes.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), "condition not reached in " + kWaitMillis + " ms");
    }

    /** An event consumer that keeps, in the list, the events of those ids (all events when none is given). */
    public static IEventConsumer recorder(List<Event> posted, ObjectId... ids)
    {
        List<ObjectId> consumed = Arrays.asList(ids);
        return new IEventConsumer() {
            public void update(Event e) { if (consumed.isEmpty() || consumed.contains(e.getObjectId())) posted.add(e); }
            // Gives the ids as passed, so the enumeration is empty when the recorder takes all
            // events.
            public Enumeration getConsumedEvents() { return new Vector<Object>(consumed).elements(); }
            public void registerEventProducer(IEventProducer p) { }
            public void unRegisterEventProducer(IEventProducer p) { }
        };
    }
}
