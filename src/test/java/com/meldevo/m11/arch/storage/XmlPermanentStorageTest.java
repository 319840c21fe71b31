/*
 * Tests XmlPermanentStorage against configuration files written into a temporary folder. Typed
 * entries must read back per group, truncated or unclosed files must throw StorageEntryException
 * rather than hang, and a Long must survive a write and reread. A main file whose value no longer
 * parses must fall back to the backup, and a field that cannot be written must fail the write. The
 * load helper builds each file from a shared XML header plus a body specific to the test.
 */
package com.meldevo.m11.arch.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.debug.M11Debug;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlPermanentStorageTest {
    @TempDir File dir;

    /**
     * Writes m11.cfg as the XML declaration and the M11Cfg opening tag followed by the body, then
     * opens storage over it with m11.bak as the backup path. The 30-second preemptive timeout
     * turns a parser that never returns into a test failure.
     */
    private XmlPermanentStorage load(String body) throws Exception {
        File cfg = new File(dir, "m11.cfg");
        Files.writeString(cfg.toPath(), "<?xml version='1.0'?>\n<M11Cfg>\n" + body);
        return assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> new XmlPermanentStorage(cfg.getPath(), new File(dir, "m11.bak").getPath()));
    }

    @Test
    void readsTypedEntriesOfEachGroup() throws Exception {
        // The String value holds escaped markup that must come back unescaped as "a <b> & c", and
        // the Vector entry nests a Boolean whose Name is empty.
        XmlPermanentStorage s = load("<host>\n<String><Name>ApplicationDirectory</Name><Value>a &lt;b> &amp; c</Value></String>\n"
                + "<Integer><Name>Port</Name><Value>3052</Value></Integer>\n"
                + "<ObjectId><Name>Oid</Name><Value>.3.5.1.4.3</Value></ObjectId>\n"
                + "<Vector><Name>List</Name><Value><Boolean><Name/><Value>true</Value></Boolean></Value></Vector>\n"
                + "</host>\n</M11Cfg>\n");
        ComponentID host = new ComponentID("host");
        assertEquals("a <b> & c", s.readData(host, "ApplicationDirectory"));
        assertEquals(3052, s.readData(host, "Port"));
        assertEquals(new ObjectId(".3.5.1.4.3"), s.readData(host, "Oid"));
        assertEquals(new Vector<>(java.util.List.of(Boolean.TRUE)), s.readData(host, "List"));
    }

    @Test
    void truncatedOrBrokenFilesFailInsteadOfHanging() throws Exception {
        // a group that never ends, and a tag that never closes: both used to spin for ever
        XmlPermanentStorage truncated = load("<host>\n<String><Name>A</Name><Value>b</Value></String>\n");
        // Opening the storage succeeds here; the error is expected only once readConfig is called.
        assertThrows(StorageEntryException.class, truncated::readConfig);
        // The closing String tag lacks its final ">".
        XmlPermanentStorage unclosed = load("<host>\n<String><Name>A</Name><Value>b</Value></String\n</host>\n</M11Cfg>\n");
        assertThrows(StorageEntryException.class, unclosed::readConfig);
    }

    @Test
    void keepsALongValue() throws Exception {
        // The body only closes the root, so the storage starts with no entries.
        XmlPermanentStorage s = load("</M11Cfg>\n");
        s.writeData(new ComponentID("AutoUpdate"), "UpdateInterval", 86400000L);
        XmlPermanentStorage reread = new XmlPermanentStorage(new File(dir, "m11.cfg").getPath(), new File(dir, "m11.bak").getPath());
        // A fresh storage over the same paths must return the value as a Long, not an Integer.
        assertEquals(86400000L, reread.readData(new ComponentID("AutoUpdate"), "UpdateInterval"));

        // a value that no longer reads fails the file, and the backup is read instead, also without development logging
        File cfg = new File(dir, "m11.cfg");
        // Any value written with surrounding spaces is replaced by AAAA, so the main file no
        // longer yields a Long.
        Files.writeString(cfg.toPath(), Files.readString(cfg.toPath()).replaceAll("<Value> \\S+ </Value>", "<Value> AAAA </Value>"));
        // Development is switched off for the reread and set back to true in finally, so later
        // tests still see it on.
        M11Debug.Development = false;
        try {
            reread = new XmlPermanentStorage(cfg.getPath(), new File(dir, "m11.bak").getPath());
        } finally {
            M11Debug.Development = true;
        }
        // The value now has to come from m11.bak.
        assertEquals(86400000L, reread.readData(new ComponentID("AutoUpdate"), "UpdateInterval"));
    }

    @Test
    void aFieldThatCannotBeWrittenFailsTheWrite() throws Exception {
        XmlPermanentStorage s = load("</M11Cfg>\n");
        // ObjectFieldHolder's field cannot be stored by reflection, so writeData must throw
        // StorageEntryException.
        assertThrows(StorageEntryException.class, () -> s.writeData(new ComponentID("host"), "Holder", new ObjectFieldHolder()));
    }
}

/** Stored by reflection; its field holds a String, whose own fields are closed to reflection. */
class ObjectFieldHolder {
    /**
     * Declared as Object but holding a String, which is the case the write test expects to fail.
     */
    Object value = "text";
}
