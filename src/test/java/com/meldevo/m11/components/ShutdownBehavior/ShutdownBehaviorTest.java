package com.meldevo.m11.components.ShutdownBehavior;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.PCBESettings;
import com.meldevo.m11.components.Shutdowner.Shutdowner;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.events.flexEvents.shutdown.ShutdownStarting;
import com.meldevo.m11.ds.services.ShutdownBehavior.ScheduleShutdown;

import java.nio.file.Path;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShutdownBehaviorTest
{
    @TempDir
    Path theDir;

    @Test
    void aScheduleSetThroughShutdownBehaviorRunsTheShutdownWhenDue() throws Exception
    {
        Vector<Event> posted = new Vector<Event>();
        HashPermanentStorage storage = new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString());
        DataModelRegistry.addDataModel(IPCBESettings.class, new PCBESettings(storage));
        Shutdowner shutdowner = new Shutdowner();
        shutdowner.init(storage);
        shutdowner.registerEventConsumer(new IEventConsumer() {
            public void update(Event e) { if (ShutdownStarting.kOid.equals(e.getObjectId())) posted.add(e); }
            public Enumeration getConsumedEvents() { return new Vector<Object>().elements(); }
            public void registerEventProducer(IEventProducer p) { }
            public void unRegisterEventProducer(IEventProducer p) { }
        });
        shutdowner.start();
        ShutdownBehavior behavior = new ShutdownBehavior();
        behavior.init(storage);
        IDataSource source = (IDataSource) behavior.getInterface(DataSource.kOid);

        ScheduleShutdown schedule = new ScheduleShutdown();
        schedule.addEntry(true, ScheduleShutdown.kNever, new Date(System.currentTimeMillis() + 1000), 5);
        assertTrue(source.set(ScheduleShutdown.kOid, schedule).wasSuccessful());
        assertEquals(1, ((ScheduleShutdown) source.get(ScheduleShutdown.kOid).getValue()).numEntries());

        for (int i = 0; i < 250 && posted.isEmpty(); i++)
            Thread.sleep(100);
        assertFalse(posted.isEmpty(), "the due schedule starts the shutdown");
        assertEquals(300, shutdowner.getShutdownNow().getRestartDelay(), "the UPS stays off for the entry's length");
        shutdowner.stop();
    }
}
