/*
 * Runs the command-line config tools CommandLineConfigEditor and PermanentStorage as separate
 * processes in a temp folder and checks their exit codes, output and the files they leave. Setup
 * and checks go straight through HashPermanentStorage on the same m11.cfg/m11.bak pair: each test
 * seeds entries, runs a tool with flags, then reads entries back. The cases cover set, list, get,
 * delete, a get on an absent file, the upgrade of legacy RS232 keys to MicroLinkPowerSource and
 * OSShutdownerlet keys, and the storage class's own main.
 */
package tools;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.ds.services.commandExecution.CommandFile;
import com.meldevo.testutil.Program;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The m11.cfg tools of 001 (default package), run as a user runs them, on a hash-format m11.cfg made here. */
class CommandLineConfigEditorTest
{
    @TempDir
    File dir;

    /**
     * Builds a new storage object on each call, so no instance is kept across tool runs.
     */
    private HashPermanentStorage cfg()
    {
        return new HashPermanentStorage(new File(dir, "m11.cfg").getPath(), new File(dir, "m11.bak").getPath());
    }

    private Program edit(String... args) throws Exception
    {
        // Runs the default-package CommandLineConfigEditor with the temp folder as the place where
        // relative file names such as m11.cfg are looked up.
        return Program.run(dir, "CommandLineConfigEditor", args);
    }

    @Test
    void setListGetAndDeleteAKey() throws Exception
    {
        // A String entry seeded beside the Integer one; the list output shows it with no type name
        // before the parentheses, as in host.ApplicationDirectory=(path), while the Integer shows
        // java.lang.Integer(3052).
        cfg().writeData(new ComponentID("host"), "ApplicationDirectory", dir.getPath());

        // -a picks the action (s set, l list, g get, d delete, u upgrade), -k is component.key, -v
        // the value, -t its Java type, -f the file; Picard.Port lands as key Port of component
        // Picard, as the read below shows.
        Program set = edit("-a", "s", "-k", "Picard.Port", "-v", "3052", "-t", "java.lang.Integer", "-f", "m11.cfg");
        assertEquals(0, set.exitCode, set.output);
        assertEquals(3052, cfg().readData(new ComponentID("Picard"), "Port"));

        Program list = edit("-a", "l", "-f", "m11.cfg");
        assertEquals(0, list.exitCode, list.output);
        assertTrue(list.output.contains(") Picard.Port=java.lang.Integer(3052)"), list.output);
        assertTrue(list.output.contains(") host.ApplicationDirectory=(" + dir.getPath() + ")"), list.output);

        // -p names a properties file that get writes the value into; it is read back as the text
        // "3052".
        Program get = edit("-a", "g", "-k", "Picard.Port", "-p", "got.properties", "-f", "m11.cfg");
        assertEquals(0, get.exitCode, get.output);
        Properties got = new Properties();
        try (FileReader in = new FileReader(new File(dir, "got.properties"))) {
            got.load(in);
        }
        assertEquals("3052", got.getProperty("Picard.Port"));

        assertEquals(0, edit("-a", "d", "-k", "Picard.Port", "-f", "m11.cfg").exitCode);
        assertThrows(StorageEntryException.class, () -> cfg().readData(new ComponentID("Picard"), "Port"));
        // A second delete of the same key must fail with exit code 1 and the "not found for
        // delete" message.
        Program again = edit("-a", "d", "-k", "Picard.Port", "-f", "m11.cfg");
        assertEquals(1, again.exitCode, "deleting a missing key is an error");
        assertTrue(again.output.contains("not found for delete"), again.output);
    }

    @Test
    void aGetOnAMissingConfigLeavesItUsable() throws Exception
    {
        // A get on a config file that is absent exits 1, and the set that follows on the same name
        // must still succeed.
        assertEquals(1, edit("-a", "g", "-k", "Picard.Port", "-f", "new.cfg").exitCode, "the key is not there");
        Program set = edit("-a", "s", "-k", "Picard.Port", "-v", "3052", "-t", "java.lang.Integer", "-f", "new.cfg");
        assertEquals(0, set.exitCode, set.output);
    }

    @Test
    void upgradesLegacySerialUpsLinkKeysToMicroLink() throws Exception
    {
        // Seeds a legacy config: RS232Power Source keys plus a CommandFileRunner trigger on
        // ObjectId .3.5.1.4.3 whose CommandFile has 30 and 120 as its last two arguments.
        HashPermanentStorage legacy = cfg();
        ComponentID rs232 = new ComponentID("RS232Power Source");
        legacy.writeData(rs232, "COMPort", "/dev/ttyS1");
        legacy.writeData(rs232, "SignalingType", "Smart");
        legacy.writeData(rs232, "ShareUpsMode", "No");
        legacy.writeData(rs232, "OpenTimeout", 5);
        legacy.writeData(rs232, "ResponseTimeout", 5);
        legacy.writeData(rs232, "SelftestResult", "OK");
        legacy.writeData(rs232, "WriteDelay", 0);
        legacy.writeData(rs232, "ContactPerson", "Ann");
        legacy.writeData(rs232, "TimeOnBatteryThreshold", 60);
        ObjectId shutdownStarting = new ObjectId(".3.5.1.4.3");
        Hashtable<String, Vector<CommandFile>> triggers = new Hashtable<>();
        triggers.put(shutdownStarting.toString(), new Vector<>(List.of(new CommandFile("shutdown.sh", shutdownStarting, 30, 120))));
        legacy.writeData(new ComponentID("CommandFileRunner"), "Triggers", triggers);

        // -o names the log file that the upgrade writes; the test expects "All Keys upgraded." in
        // it.
        Program up = edit("-a", "u", "-k", "RS232Power Source.COMPort", "-f", "m11.cfg", "-o", "upgrade.log");
        assertEquals(0, up.exitCode, up.output);
        assertTrue(Files.readString(new File(dir, "upgrade.log").toPath()).contains("All Keys upgraded."));

        HashPermanentStorage s = cfg();
        ComponentID ml = new ComponentID("MicroLinkPowerSource");
        assertEquals("RS232://localhost:/dev/ttyS1:smart", s.readData(ml, "DeviceURL"));
        assertEquals(6, s.readData(ml, "ProtocolId"));
        assertEquals("/dev/ttyS1", s.readData(ml, "SerialPort"));
        assertEquals("Unknown", s.readData(ml, "SerialNumber"));
        assertEquals("No", s.readData(ml, "ShareUpsMode"));
        assertEquals(List.of(0), s.readData(ml, "TargetOutlets"));
        assertEquals("Ann", s.readData(ml, "ContactPerson"));
        assertEquals(60, s.readData(ml, "TimeOnBatteryThreshold"));
        // Only these keys are checked for removal from the old component; ResponseTimeout,
        // SelftestResult and TimeOnBatteryThreshold are not checked there.
        for (String gone : List.of("COMPort", "SignalingType", "ShareUpsMode", "OpenTimeout", "WriteDelay", "ContactPerson")) {
            assertThrows(StorageEntryException.class, () -> s.readData(rs232, gone), gone);
        }
        ComponentID os = new ComponentID("OSShutdownerlet");
        assertEquals(120, s.readData(os, "ExecutionDelay"));
        assertEquals(-1, s.readData(os, "TotalExecutionTime"));
        Hashtable<?, ?> upgraded = (Hashtable<?, ?>) s.readData(new ComponentID("CommandFileRunner"), "Triggers");
        assertEquals(1, upgraded.size());
        CommandFile file = (CommandFile) ((Vector<?>) upgraded.get(shutdownStarting.toString())).get(0);
        // The trigger was written with 30 and 120; after the upgrade its initial delay is 0 and
        // its periodic interval stays 120.
        assertEquals(0, file.getInitialDelay());
        assertEquals(120, file.getPeriodicInterval());
    }

    @Test
    void permanentStorageMainWritesAndReadsBackItsTestEntry() throws Exception
    {
        // PermanentStorage's main, run on test.cfg, must store the "it worked" entry under
        // component Robin's Component, which is read back through a storage with backup test.bak.
        Program first = Program.run(dir, "PermanentStorage", "test.cfg");
        assertEquals(0, first.exitCode, first.output);
        assertTrue(first.output.contains("it worked"), first.output);
        assertEquals("it worked", new HashPermanentStorage(new File(dir, "test.cfg").getPath(), new File(dir, "test.bak").getPath())
                .readData(new ComponentID("Robin's Component"), "test"));
        // A second run over the file left by the first must report finding it and still print the
        // entry.
        Program second = Program.run(dir, "PermanentStorage", "test.cfg");
        assertTrue(second.output.contains("Found config file") && second.output.contains("it worked"), second.output);
    }
}
