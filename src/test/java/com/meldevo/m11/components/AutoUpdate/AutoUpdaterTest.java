/*
 * Points AutoUpdateComponent at a local AutoUpdateServer serving a temporary folder and runs
 * CheckForUpdate three times: with no update file it answers 1 and posts nothing, with the file it
 * answers 4, posts an active UpdateAvailable and describes the update by the server's notes URL,
 * and after the file is removed it answers 1 again with no new event.
 */
package com.meldevo.m11.components.AutoUpdate;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.PCBESettings;
import com.meldevo.m11.ds.arch.interfaces.EventProducer;
import com.meldevo.m11.ds.events.consolidatorEvents.AutoUpdate.UpdateAvailable;
import com.meldevo.m11.ds.services.AutoUpdate.CheckForUpdate;
import com.meldevo.m11.ds.services.AutoUpdate.UpdateDescription;
import com.meldevo.stubs.AutoUpdateServer;
import com.meldevo.testutil.AgentSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoUpdaterTest
{
    @TempDir
    Path theDir;

    @Test
    void checkForUpdateAgainstTheLocalServer() throws Exception
    {
        AgentSetup.temporaryIniFile();
        Path served = Files.createDirectories(theDir.resolve("served"));
        // Port 0 lets the server take a free port, which start returns.
        AutoUpdateServer server = new AutoUpdateServer(0, served.toFile());
        int port = server.start();
        try {
            HashPermanentStorage storage = new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString());
            // The check path is written before init so the component reads the local server's URL.
            storage.writeData(AutoUpdateComponent.kComponentID, "ServerUpdateCheckPath", "http://localhost:" + port + "/autoupdate");
            // PCBESettings is registered over the same storage the component uses.
            DataModelRegistry.addDataModel(IPCBESettings.class, new PCBESettings(storage));
            AutoUpdateComponent component = new AutoUpdateComponent();
            component.init(storage);
            // Collects every event the component posts, through the recorder registered below.
            Vector<Event> posted = new Vector<Event>();
            ((IEventProducer) component.getInterface(EventProducer.kOid)).registerEventConsumer(AgentSetup.recorder(posted));

            assertEquals(1, component.set(CheckForUpdate.kOid, null).getValue(), "No Update Available");
            assertTrue(posted.isEmpty());

            // The update file's presence makes the server offer an update; its content does not
            // matter here.
            Files.writeString(served.resolve(AutoUpdateServer.kUpdateFile), "jar");
            assertEquals(4, component.set(CheckForUpdate.kOid, null).getValue(), "update with description");
            assertEquals(UpdateAvailable.kOid, posted.get(0).getObjectId());
            assertTrue(posted.get(0).isActive());
            // AutoUpdateEnabled is set true before the description is read; the description is the
            // server root plus kNotesFile.
            component.set(com.meldevo.m11.ds.services.AutoUpdate.AutoUpdateEnabled.kOid, Boolean.TRUE);
            assertEquals("http://localhost:" + port + "/" + AutoUpdateServer.kNotesFile,
                    component.get(UpdateDescription.kOid).getValue());

            Files.delete(served.resolve(AutoUpdateServer.kUpdateFile));
            assertEquals(1, component.set(CheckForUpdate.kOid, null).getValue(), "the server withdrew the update");
            // Still the single event of the second check: the withdrawn update posts nothing.
            assertEquals(1, posted.size(), "no update event once the server has none");
            component.stop();
        } finally {
            // Stops the server even when an assertion failed.
            server.stop();
        }
    }
}
