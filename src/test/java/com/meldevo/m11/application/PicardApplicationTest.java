/*
 * Copies run/ into a temporary folder, lists two real components and one unknown class in
 * comps.m11, and starts ServiceWrapper as a separate process. It polls out.txt until the start is
 * logged, sends "stop" on the process's input, and checks the exit code, the shutdown log line and
 * that m11.cfg was rewritten out of XML.
 */
package com.meldevo.m11.application;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.testutil.Program;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the agent as the README does (service wrapper stand-in, in a copy of run/) and stops it the wrapper's way. */
class PicardApplicationTest {
    @TempDir File dir;

    @Test
    void startsTheComponentsOfCompsM11AndStopsOnServiceStopped() throws Exception {
        // basedir defaults to ".", the folder the tests run from.
        FileUtils.copyDirectory(new File(System.getProperty("basedir", "."), "run"), dir);
        // The unknown class name checks that a missing component is logged and does not stop the
        // start.
        Files.writeString(dir.toPath().resolve("comps.m11"),
                "com.meldevo.m11.components.MicroLinkPowerSource.MicroLinkPowerSourceComponent\n"
                + "com.meldevo.m11.components.EventLogger.EventLogger com.meldevo.m11.components.NoSuchComponent\n");
        Process agent = Program.start(dir, "com.meldevo.stubs.ServiceWrapper");
        Path out = dir.toPath().resolve("out.txt");
        // Polls out.txt up to 600 × 100 ms = 60 s; the asserts below show the log if the start
        // never finished.
        for (int i = 0; i < 600 && !Files.readString(out).contains("All components have started"); i++) {
            Thread.sleep(100);
        }
        String log = Files.readString(out);
        assertTrue(log.contains("Application has Finished Starting"), log);
        assertTrue(log.contains("MicroLinkPowerSource started"), log);
        assertTrue(log.contains("Class not found: com.meldevo.m11.components.NoSuchComponent"), log);

        // The wrapper's stop request is a "stop" line on standard input; flush sends it at once.
        agent.getOutputStream().write("stop\n".getBytes());
        agent.getOutputStream().flush();
        assertTrue(agent.waitFor(60, TimeUnit.SECONDS), "the agent did not stop");
        assertEquals(0, agent.exitValue());
        assertTrue(Files.readString(out).contains("Sending FinalShutdown event"));
        // the seed m11.cfg (XML) is now the hash format that the next start reads
        assertFalse(Files.readString(dir.toPath().resolve("m11.cfg"), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("<?xml"));
    }
}
