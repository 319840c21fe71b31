/*
 * Registers a shell script to run on ShutdownStarting, posts that event on an EventBus and checks
 * the script runs only after its 1 s delay. started builds each runner over the same m11.cfg, so
 * the registration is seen by a second runner and its removal by a third.
 */
package com.meldevo.m11.components.CommandFileRunner;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.EventBus;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.events.flexEvents.shutdown.ShutdownStarting;
import com.meldevo.m11.ds.services.commandExecution.CommandFile;
import com.meldevo.m11.ds.services.commandExecution.ListOfCommandObjects;
import com.meldevo.m11.ds.services.commandExecution.RegisterCommandToExecute;
import com.meldevo.m11.ds.services.commandExecution.UnRegisterCommandToExecute;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandFileRunnerTest
{
    @TempDir
    Path theDir;

    /**
     * New storage over the same files each call, so what one runner stored is read by the next.
     */
    private CommandFileRunner started(EventBus aBus) throws Exception
    {
        CommandFileRunner runner = new CommandFileRunner();
        runner.init(new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString()));
        IEventConsumer trigger = (IEventConsumer) runner.getInterface(EventConsumer.kOid);
        // Wired both ways: the consumer knows its producer and the bus delivers events to the
        // consumer.
        trigger.registerEventProducer(aBus);
        aBus.registerEventConsumer(trigger);
        runner.start();
        return runner;
    }

    @Test
    void registeredCommandFileRunsOnItsEventAndSurvivesARestart() throws Exception
    {
        Path ran = theDir.resolve("ran");
        Path script = theDir.resolve("cmd.sh");
        // The script only touches the file "ran", whose existence shows it ran.
        Files.writeString(script, "#!/bin/sh\ntouch '" + ran + "'\n");
        // Without the executable bit the script could not be run directly.
        script.toFile().setExecutable(true);
        CommandFile command = new CommandFile(script.toString(), ShutdownStarting.kOid, 1, 0);

        EventBus bus = new EventBus();
        CommandFileRunner runner = started(bus);
        assertTrue(runner.set(RegisterCommandToExecute.kOid, command).wasSuccessful());
        bus.update(new Event(ShutdownStarting.kOid));
        // At 500 ms, half the 1 s delay, the file must not exist yet.
        Thread.sleep(500);
        assertFalse(Files.exists(ran), "runs only after its 1 s delay");
        // Then up to 50 × 100 ms = 5 s more for the script to run.
        for (int i = 0; i < 50 && !Files.exists(ran); i++)
            Thread.sleep(100);
        assertTrue(Files.exists(ran));
        runner.stop();

        CommandFileRunner restarted = started(new EventBus());
        // The command table is keyed by the event's OID as a string.
        Hashtable table = (Hashtable) restarted.get(ListOfCommandObjects.kOid).getValue();
        assertTrue(table.containsKey(ShutdownStarting.kOid.toString()));
        assertTrue(restarted.set(UnRegisterCommandToExecute.kOid, command).wasSuccessful());
        restarted.stop();
        // A third runner reads an empty table, so the unregistration was stored too.
        assertTrue(((Hashtable) started(new EventBus()).get(ListOfCommandObjects.kOid).getValue()).isEmpty());
    }
}
