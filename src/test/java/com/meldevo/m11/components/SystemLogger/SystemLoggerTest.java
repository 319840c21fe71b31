/*
 * Checks that SystemLogger turns a consumed event into a call of its logger program with the
 * event's mapped text and description. The test writes a shell script that appends its first two
 * arguments, joined by a bar, to a record file. It also writes an event mapping file, points
 * SystemLogger at both through storage, posts ShutdownStarting on an EventBus, and waits up to
 * about five seconds for the record.
 */
package com.meldevo.m11.components.SystemLogger;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.EventBus;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.events.flexEvents.shutdown.ShutdownStarting;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemLoggerTest
{
    @TempDir
    Path theDir;

    @Test
    void mappedEventReachesTheSystemLoggerProgram() throws Exception
    {
        Path record = theDir.resolve("record");
        Path exe = theDir.resolve("logger.sh");
        // The script appends "$1|$2" to the record, so the file's contents show exactly which two
        // arguments the logger passed. It needs /bin/sh to run.
        Files.writeString(exe, "#!/bin/sh\necho \"$1|$2\" >> '" + record + "'\n");
        exe.toFile().setExecutable(true);
        Path mappings = theDir.resolve("EventMappings.txt");
        // Each mapping line holds an oid, the event text, and a description after #. The first
        // line here has the same layout, starting with #.
        Files.writeString(mappings, "# oid EVENT_TEXT #description\n"
            + ShutdownStarting.kOid + " SHUTDOWN_STARTING #The shutdown is starting\n");

        HashPermanentStorage storage = new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString());
        storage.writeData(new ComponentID("SystemLogger"), "EventMappingsFile", mappings.toString());
        storage.writeData(new ComponentID("SystemLogger"), "SystemLoggerExe", exe.toString());

        EventBus bus = new EventBus();
        SystemLogger logger = new SystemLogger();
        logger.init(storage);
        IEventConsumer trigger = (IEventConsumer) logger.getInterface(EventConsumer.kOid);
        // The consumer is wired both ways: it knows the bus as its producer, and the bus delivers
        // events to it.
        trigger.registerEventProducer(bus);
        bus.registerEventConsumer(trigger);
        logger.start();

        bus.update(new Event(ShutdownStarting.kOid));
        for (int i = 0; i < 50 && !Files.exists(record); i++)
            Thread.sleep(100);
        // trim drops the newline that echo adds after the arguments.
        assertEquals("SHUTDOWN_STARTING|The shutdown is starting", Files.readString(record).trim());
        logger.stop();
    }
}
