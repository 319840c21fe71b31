/*
 * Drives a Shutdowner through two paths and checks its status and the ShutdownStarting events it
 * posts. The first path is an administrator ShutdownNow request, the second an OnBattery event
 * under the TIMED power failure condition. Each path first starts a shutdown and undoes it, by
 * cancelling or by going back on line, and checks after 1.5 seconds that nothing was posted. It
 * then starts the shutdown again and polls for about four seconds for ShutdownStarting. The second
 * test registers the settings, battery and OS shutdown data models in DataModelRegistry before
 * calling init on the Shutdowner.
 */
package com.meldevo.m11.components.Shutdowner;

import static com.meldevo.testutil.AgentSetup.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IBatterySystem;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.DataBus;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.EventBus;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.BatterySystem;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.HelperClasses.ShutdownState;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.M11OSShutdown;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.PCBESettings;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.OnBattery;
import com.meldevo.m11.ds.events.flexEvents.shutdown.ShutdownStarting;
import com.meldevo.m11.ds.services.picard.InverterShutoffType;
import com.meldevo.m11.ds.services.picard.ShutdownNow;
import com.meldevo.testutil.AgentSetup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShutdownerTest
{
    /**
     * JUnit injects a new temporary folder for each test instance, so the cfg and bak files of
     * HashPermanentStorage start out absent in every test.
     */
    @TempDir
    Path theDir;

    @Test
    void shutdownNowCountsDownCancelsAndStartsTheShutdown() throws Exception
    {
        Vector<Event> posted = new Vector<Event>();
        EventBus bus = new EventBus();
        // The recorder keeps only ShutdownStarting, so any other event the Shutdowner posts is
        // ignored and an empty list means no shutdown has started.
        bus.registerEventConsumer(AgentSetup.recorder(posted, ShutdownStarting.kOid));
        Shutdowner shutdowner = new Shutdowner();
        shutdowner.init(new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString()));
        shutdowner.registerEventConsumer(bus);
        shutdowner.start();

        // The status moves to ADMIN_SD_PEND as soon as the call returns. It is compared by ordinal
        // because getShutdownStatus returns an int.
        shutdowner.handleShutdownNowSet(new ShutdownNow(1, InverterShutoffType.kUPSRemainsOff, 0));
        assertEquals(ShutdownState.ADMIN_SD_PEND.ordinal(), shutdowner.getShutdownStatus());
        shutdowner.handleCancelShutdownNowSet();
        // Gives a countdown that was not really cancelled time to fire and post ShutdownStarting
        // before the emptiness check.
        Thread.sleep(1500);
        assertEquals(ShutdownState.NO_SHUTDOWN.ordinal(), shutdowner.getShutdownStatus());
        assertTrue(posted.isEmpty(), "a cancelled shutdown never starts");

        shutdowner.handleShutdownNowSet(new ShutdownNow(1, InverterShutoffType.kUPSRemainsOff, 0));
        // Polls every 100 ms, at most 40 times (about four seconds), and stops as soon as the
        // first event arrives.
        for (int i = 0; i < 40 && posted.isEmpty(); i++)
            Thread.sleep(100);
        // If nothing arrived within the polling window, get(0) throws and the test fails there.
        assertEquals(ShutdownStarting.kOid, posted.get(0).getObjectId());
        assertEquals(ShutdownState.SD_IN_PROGRESS.ordinal(), shutdowner.getShutdownStatus());
        shutdowner.stop();
    }

    @Test
    void onBatteryWithTheTimedConditionShutsTheOSDownAfterTheThresholdAndGoingOnLineCancels() throws Exception
    {
        Vector<Event> posted = new Vector<Event>();
        HashPermanentStorage storage = new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString());
        PCBESettings settings = new PCBESettings(storage);
        // With TIMED, the test expects the OnBattery trigger delay to follow the battery's
        // time-on-battery threshold set further down.
        settings.setPowerFailureCondition(IPCBESettings.PowerFailureCondition.TIMED);
        BatterySystem battery = new BatterySystem(null, storage);
        DataModelRegistry.addDataModel(IPCBESettings.class, settings);
        DataModelRegistry.addDataModel(IBatterySystem.class, battery);
        // the OS shutdown as the power source registers it, running the stand-in that records its call
        storage.writeData(new ComponentID("OSShutdownerlet"), "ShutdownExe",
            new File(System.getProperty("basedir", "."), "stubs/bin/shutdown-recorder.sh").getAbsolutePath());
        storage.writeData(new ComponentID("shutdowner"), "ShutdownUPSEnabled", false); // no UPS to turn off here
        DataModelRegistry.addDataModel(IOSShutdown.class, new M11OSShutdown(new DataBus(), storage, null));
        Path record = Path.of("shutdown-record.txt"); // the stand-in's record in the working folder
        Files.deleteIfExists(record);
        Shutdowner shutdowner = new Shutdowner();
        shutdowner.init(storage);
        // This is read before any threshold is set, so it must report the 300 default.
        assertEquals(300, shutdowner.getTriggerDelay(OnBattery.kOid), "no threshold set: the default applies");
        // The threshold is set after init, yet the shutdown below starts within the four-second
        // poll. The test therefore relies on the delay being read when the event arrives.
        battery.setTimeOnBatteryThreshold(1);
        shutdowner.registerEventConsumer(AgentSetup.recorder(posted, ShutdownStarting.kOid));
        // Confirms the Shutdowner declares OnBattery among the events it consumes. The events
        // below are still delivered by calling update directly.
        assertTrue(java.util.Collections.list(shutdowner.getConsumedEvents()).contains(OnBattery.kOid));

        // An active OnBattery event puts the Shutdowner in the event-driven pending state. The
        // inactive one that follows means the line is back.
        shutdowner.update(new Event(OnBattery.kOid, true));
        assertEquals(ShutdownState.EV_SD_PEND.ordinal(), shutdowner.getShutdownStatus());
        shutdowner.update(new Event(OnBattery.kOid, false));
        Thread.sleep(1500);
        assertTrue(posted.isEmpty(), "going back on line cancels the shutdown");

        shutdowner.update(new Event(OnBattery.kOid, true));
        for (int i = 0; i < 40 && posted.isEmpty(); i++)
            Thread.sleep(100);
        // Exactly one ShutdownStarting: the cancelled first attempt must not have added a second
        // one.
        assertEquals(1, posted.size());
        // The OS shutdown program runs on its own and writes its record later, so this waits up to
        // the 60-second bound in waitFor.
        waitFor(() -> record.toFile().length() > 0);
        assertTrue(Files.readString(record).endsWith("shutdown called with: \n")); // the regular shutdown: no power-off flag
        shutdowner.stop();
    }
}
