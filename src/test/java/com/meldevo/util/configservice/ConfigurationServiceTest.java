/*
 * Starts the configuration service in a separate JVM for each case through Program, in the
 * temporary folder, and checks the exit code, the printed output and the resulting pcssconfig.ini.
 * The cases cover a missing ini restored from the backup, a language present only in the backup,
 * refusal to start when both files are missing, managers over missing files failing at
 * construction, and validation writing its findings into the ini. Agent is the child process's
 * entry point and picks its path from the first argument.
 */
package com.meldevo.util.configservice;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.testutil.Program;
import com.meldevo.util.configservice.configurationmanagers.BackupConfigurationManager;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManagerImpl;
import com.meldevo.util.configservice.validation.ConfigurationValidationTask;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config service as the agent starts it: a singleton over pcssconfig.ini and pcssconfig_backup.ini in the working folder,
 *  so each case runs in its own JVM and folder. */
class ConfigurationServiceTest
{
    @TempDir
    File dir;

    /** The agent's ini start (CredentialReset asks first, with validation); "validate" runs the validation task and lets the
     *  error queue go, as EventLogger does. */
    public static class Agent
    {
        /**
         * If getInstance(true) throws IllegalStateException, the agent prints "refused: " with the
         * message and exits 3; otherwise it prints UI_Language, writes PCBE_Description and exits
         * 0. With "settings" it registers a settings data model first and prints its locale. With
         * "validate" it runs validation and then stays alive two minutes.
         */
        public static void main(String[] args) throws Exception
        {
            ConfigurationService service;
            if (args.length > 0 && args[0].equals("settings")) // the formatter of the missing-ini message then asks it for the locale
                com.meldevo.datamodel.DataModelRegistry.addDataModel(com.meldevo.datamodel.IPCBESettings.class,
                    new com.meldevo.m11.components.MicroLinkPowerSource.DataModels.PCBESettings(null));
            try {
                service = ConfigurationService.getInstance(true);
            } catch (IllegalStateException e) {
                System.out.println("refused: " + e.getMessage());
                // exit(3) ends the JVM; the return is there only so that service is definitely
                // assigned on the path that continues.
                System.exit(3);
                return;
            }
            ConfigurationManager cm = service.getConfigurationManager();
            if (args.length > 0 && args[0].equals("settings"))
                System.out.println("locale=" + com.meldevo.datamodel.DataModelRegistry.getDataModel(com.meldevo.datamodel.IPCBESettings.class).getLocale());
            System.out.println("UI_Language=" + cm.getString("General", "UI_Language"));
            // This write is what the tests later find as "written" in the ini.
            cm.setProperty("General", "PCBE_Description", "written");
            if (args.length > 0 && args[0].equals("validate")) {
                new ConfigurationValidationTask().run();
                // Unpausing the error handler lets queued validation errors be written; the sleep
                // keeps the JVM up meanwhile, and the test kills the process once it sees them.
                service.getApplicationErrorHandler().setPaused(false);
                Thread.sleep(120_000);
            }
            System.exit(0);
        }
    }

    private String ini() throws Exception
    {
        return Files.readString(new File(dir, "pcssconfig.ini").toPath());
    }

    @Test
    void missingIniIsRestoredFromBackupReadAndWritten() throws Exception
    {
        Files.writeString(new File(dir, "pcssconfig_backup.ini").toPath(), "[General]\nUI_Language=fr\n");
        Program p = Program.run(dir, Agent.class.getName());
        assertEquals(0, p.exitCode, p.output);
        assertTrue(p.output.contains("UI_Language=fr"), p.output);
        // Either spacing around the equals sign is accepted in the rewritten file.
        assertTrue(ini().contains("UI_Language = fr") || ini().contains("UI_Language=fr"), ini());
        assertTrue(ini().contains("written"), ini());
    }

    @Test
    void aLanguageTakenFromTheBackupIsReadWithoutLooping() throws Exception
    {
        Files.writeString(new File(dir, "pcssconfig.ini").toPath(), "[General]\nPCBE_Description=x\n");
        Files.writeString(new File(dir, "pcssconfig_backup.ini").toPath(), "[General]\nUI_Language=fr\n");
        // The ini lacks UI_Language and the backup holds fr, so the locale must come out as fr and
        // the run must still exit 0.
        Program p = Program.run(dir, Agent.class.getName(), "settings");
        assertEquals(0, p.exitCode, p.output);
        assertTrue(p.output.contains("locale=fr"), p.output);
    }

    @Test
    void refusesToStartWithoutIniOrBackup() throws Exception
    {
        Program p = Program.run(dir, Agent.class.getName());
        assertEquals(3, p.exitCode, p.output);
        assertTrue(p.output.contains("refused: The configuration file"), p.output);
        // The same refusal is expected when the settings data model is registered before
        // getInstance.
        p = Program.run(dir, Agent.class.getName(), "settings");
        assertEquals(3, p.exitCode, p.output);
        assertTrue(p.output.contains("refused: The configuration file"), p.output);
    }

    @Test
    void aManagerOverAMissingFileFailsAtOnce()
    {
        // Both constructors must throw immediately when their file does not exist.
        assertThrows(IllegalStateException.class, () -> new ConfigurationManagerImpl(new File(dir, "pcssconfig.ini").getPath()));
        assertThrows(IllegalStateException.class, () -> new BackupConfigurationManager(new File(dir, "pcssconfig_backup.ini").getPath()));
    }

    @Test
    void invalidSectionAndValueLandInErrors() throws Exception
    {
        Files.writeString(new File(dir, "pcssconfig.ini").toPath(),
                "[General]\nUI_Language=en\n[SNMP]\nSNMP_DiscoveryPort=7\nSNMPv1_Enabled=true\n[Bogus]\nx=1\n");
        Files.writeString(new File(dir, "pcssconfig_backup.ini").toPath(),
                "[General]\nUI_Language=en\n[SNMP]\nSNMP_DiscoveryPort=162\nSNMPv1_Enabled=true\n");
        Process p = Program.start(dir, Agent.class.getName(), "validate");
        try {
            String ini = "";
            // Polls the ini every 100 ms, up to 300 times (about 30 seconds), until both error
            // keys appear.
            for (int i = 0; i < 300 && !(ini.contains("SNMP_invalid_usingother") && ini.contains("General_section_extra")); i++) {
                Thread.sleep(100);
                ini = ini();
            }
            assertTrue(ini.contains("General_section_extra = The section [Bogus] is not a valid section"), ini);
            assertTrue(ini.contains("SNMP_invalid_usingother = The value of SNMP_DiscoveryPort in section [SNMP] is not valid. The value 162"), ini);
            // The invalid port 7 must be replaced by 162, the value the backup holds.
            assertTrue(ini.contains("SNMP_DiscoveryPort = 162"), ini);
        } finally {
            // The child would otherwise sleep for two minutes, so it is killed here and awaited.
            p.destroyForcibly().waitFor();
        }
    }
}
