/*
 * Wires EventLogger to an EventBus over temporary storage holding its log location, posts a
 * TextEvent and checks the count, the logged OID and that the file has content. It then registers
 * PCBESettings, erases the log, registers OnBattery for logging, posts it with EventFormatter, and
 * reads its text back by range and from an export.
 */
package com.meldevo.m11.components.EventLogger;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.EventBus;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.PCBESettings;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.EventFormatter;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.OnBattery;
import com.meldevo.m11.ds.events.internalEvents.application.TextEvent;
import com.meldevo.m11.ds.services.eventLoggingGroup.Count;
import com.meldevo.m11.ds.services.eventLoggingGroup.EraseLogFile;
import com.meldevo.m11.ds.services.eventLoggingGroup.ExportLogFile;
import com.meldevo.m11.ds.services.eventLoggingGroup.FormattedEventInfo;
import com.meldevo.m11.ds.services.eventLoggingGroup.GetRange;
import com.meldevo.m11.ds.services.eventLoggingGroup.ILogAccessor;
import com.meldevo.m11.ds.services.eventLoggingGroup.LoggedEvents;
import com.meldevo.m11.ds.services.eventLoggingGroup.RegisterEventToLog;
import com.meldevo.testutil.AgentSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventLoggerTest
{
    @TempDir
    Path theDir;

    @Test
    void eventsAreLoggedOnAFreshConfigReadBackWithTheirTextsAndExported() throws Exception
    {
        AgentSetup.temporaryIniFile();
        HashPermanentStorage storage = new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString());
        Path log = theDir.resolve("EventLog");
        // The log location is written before init, which reads it.
        storage.writeData(new ComponentID("EventLogger"), "LocationOfEventLog", log.toString());

        EventBus bus = new EventBus();
        EventLogger logger = new EventLogger();
        logger.init(storage);
        IEventConsumer trigger = (IEventConsumer) logger.getInterface(EventConsumer.kOid);
        trigger.registerEventProducer(bus);
        // Wired both ways: the consumer knows its producer and the bus delivers events to the
        // consumer.
        bus.registerEventConsumer(trigger);
        logger.start();

        // Logged with no registration on a fresh config; the count becomes 1.
        bus.update(new Event(TextEvent.kOid));
        assertEquals(1, logger.get(Count.kOid).getValue());
        // LoggedEvents yields an accessor whose getAll returns the logged events in a Vector.
        Vector events = ((ILogAccessor) logger.get(LoggedEvents.kOid).getValue()).getAll();
        assertEquals(TextEvent.kOid, ((Event) events.get(0)).getObjectId());
        assertTrue(Files.size(log) > 0);

        // an event registered through the data source is logged with its text, read back by range and exported
        DataModelRegistry.addDataModel(IPCBESettings.class, new PCBESettings(storage));
        // Erasing first makes the OnBattery record the first one read back by "0,1".
        assertTrue(logger.set(EraseLogFile.kOid, null).wasSuccessful());
        assertTrue(logger.set(RegisterEventToLog.kOid, new VariableBinding(OnBattery.kOid, 0)).wasSuccessful());
        // An active event whose formatter supplies the text checked below.
        bus.update(new Event(OnBattery.kOid, true, EventFormatter.getEventFormatter()));
        // The (Object) cast binds the call to the get(ObjectId, Object) form.
        FormattedEventInfo logged = (FormattedEventInfo) ((Vector) logger.get(GetRange.kOid, (Object) "0,1").getValue()).get(0);
        assertEquals("The UPS is running on battery power.", logged.getEventText());
        Path export = theDir.resolve("export.txt");
        // The export writes the log as text to the given path, which the next line reads.
        assertTrue(logger.set(ExportLogFile.kOid, export.toString()).wasSuccessful());
        assertTrue(Files.readString(export).contains("The UPS is running on battery power."));
        logger.stop();
    }
}
