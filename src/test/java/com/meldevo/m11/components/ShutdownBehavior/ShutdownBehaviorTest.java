/*
 * Runs a scheduled shutdown end to end. Shutdowner posts ShutdownStarting to a recorder, and
 * ShutdownBehavior's data source reads schedules written into the ini's ScheduledShutdown section.
 * Two entries are written, one due 2 s from now with duration 5 and one a minute past with
 * duration 7; both are parsed, but only the due one fires. The restart delay tells them apart: 5
 * minutes × 60 = 300 s, while the past entry would give 420.
 */
package com.meldevo.m11.components.ShutdownBehavior;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.PCBESettings;
import com.meldevo.m11.components.Shutdowner.Shutdowner;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.events.flexEvents.shutdown.ShutdownStarting;
import com.meldevo.m11.ds.services.ShutdownBehavior.ScheduleShutdown;
import com.meldevo.testutil.AgentSetup;
import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShutdownBehaviorTest
{
    @TempDir
    Path theDir;

    @Test
    void aScheduleWrittenIntoTheIniRunsTheShutdownWhenDueAndAPastOneDoesNot() throws Exception
    {
        AgentSetup.temporaryIniFile();
        Vector<Event> posted = new Vector<Event>();
        HashPermanentStorage storage = new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString());
        // Registers the settings datamodel, backed by the same storage, before either component
        // starts.
        DataModelRegistry.addDataModel(IPCBESettings.class, new PCBESettings(storage));
        Shutdowner shutdowner = new Shutdowner();
        shutdowner.init(storage);
        // The recorder adds each ShutdownStarting event to posted, which the wait below polls.
        shutdowner.registerEventConsumer(AgentSetup.recorder(posted, ShutdownStarting.kOid));
        shutdowner.start();
        ShutdownBehavior behavior = new ShutdownBehavior();
        behavior.init(storage);
        // The behavior's data source is fetched by the DataSource oid and later used to read the
        // parsed schedule.
        IDataSource source = (IDataSource) behavior.getInterface(DataSource.kOid);
        ConfigurationManager ini = ConfigurationService.getInstance().getConfigurationManager();
        // Locale.ENGLISH keeps any month or day names in the format English, whatever the default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat(IPCBESettings.SCHEDULED_SHUTDOWN_DATE_FORMAT, Locale.ENGLISH);
        String[][] entries = { { "due", format.format(new Date(System.currentTimeMillis() + 2000)), "5", "never" },
                               { "past", format.format(new Date(System.currentTimeMillis() - 60000)), "7", "never" } };
        // Keys are numbered from 1, so entry n - 1 gets the suffix n.
        for (int n = 1; n <= entries.length; n++) {
            ini.setProperty("ScheduledShutdown", "schedule_Name_" + n, entries[n - 1][0]);
            ini.setProperty("ScheduledShutdown", "schedule_Start_" + n, entries[n - 1][1]);
            ini.setProperty("ScheduledShutdown", "schedule_Duration_Minutes_" + n, entries[n - 1][2]);
            ini.setProperty("ScheduledShutdown", "schedule_Frequency_" + n, entries[n - 1][3]);
            ini.setProperty("ScheduledShutdown", "schedule_Outlet_Groups_" + n, "0");
        }
        // Both entries are counted, the past one included; only running them differs.
        assertEquals(2, ((ScheduleShutdown) source.get(ScheduleShutdown.kOid).getValue()).numEntries());

        AgentSetup.waitFor(() -> !posted.isEmpty()); // the due schedule starts the shutdown
        // 300 is the due entry's 5 minutes in seconds; the past entry's 7 would give 420.
        assertEquals(300, shutdowner.getShutdownNow().getRestartDelay(), "the due entry runs, the past one does not");
        shutdowner.stop();
        // Clears the section in the shared ConfigurationService, so these schedules do not reach
        // later tests.
        ini.clearSection("ScheduledShutdown");
    }
}
