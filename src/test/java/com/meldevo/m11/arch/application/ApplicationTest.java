/*
 * Starts the M11 Application twice on one m11.cfg, first with argument "hash" and then "xml", and
 * checks each time that the file was rewritten into that form; the second start reads what the
 * first wrote.
 */
package com.meldevo.m11.arch.application;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.testutil.Program;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The generic M11 runner converts m11.cfg between the XML and the hash form as it starts. */
class ApplicationTest {
    @TempDir File dir;

    /**
     * Snapshots m11.cfg, polls up to 300 × 100 ms = 30 s for its bytes to change, waits 500 ms
     * more, reads it as ISO_8859_1 and then kills the process.
     */
    private String startUntilCfgChanges(String format) throws Exception {
        Path cfg = dir.toPath().resolve("m11.cfg");
        byte[] before = Files.readAllBytes(cfg);
        Process p = Program.start(dir, "com.meldevo.m11.arch.application.Application", format);
        try {
            // If the file never changes, the unchanged content is returned after 30 s and the
            // caller's assertions fail.
            for (int i = 0; i < 300 && java.util.Arrays.equals(before, Files.readAllBytes(cfg)); i++) {
                Thread.sleep(100);
            }
            Thread.sleep(500); // let the writer finish the file
            return Files.readString(cfg, StandardCharsets.ISO_8859_1);
        } finally {
            p.destroyForcibly().waitFor();
        }
    }

    @Test
    void convertsXmlToHashAndBack() throws Exception {
        // An empty comps.m11 starts no components.
        Files.writeString(dir.toPath().resolve("comps.m11"), "");
        Files.writeString(dir.toPath().resolve("m11.cfg"), "<?xml version='1.0'?>\n<M11Cfg>\n<host>\n"
                + "<String><Name>ApplicationDirectory</Name><Value>.</Value></String>\n"
                + "<Null><Name>Nothing</Name><Value></Value></Null>\n</host>\n</M11Cfg>\n");
        String hash = startUntilCfgChanges("hash");
        // The hash form names java.util.Hashtable and flattens the entry into the key
        // host.ApplicationDirectory, group then name.
        assertTrue(hash.contains("java.util.Hashtable") && hash.contains("host.ApplicationDirectory"), hash);

        String xml = startUntilCfgChanges("xml");
        assertTrue(xml.startsWith("<?xml version='1.0'?>"), xml);
        assertTrue(xml.contains("<Name>ApplicationDirectory</Name>"), xml);
        assertTrue(Files.readString(dir.toPath().resolve("out.txt")).contains("v1.9.4"));
    }
}
