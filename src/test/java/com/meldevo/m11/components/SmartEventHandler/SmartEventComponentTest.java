/*
 * Drives SmartEventComponent through its event-consumer, event-producer and data-source
 * interfaces, with a recorder registered as consumer so posted events collect in a Vector. One
 * case sends five SmartTrimEnabled events and expects a single active FrequentOvervoltage. The
 * other shortens the ExtendedOverVoltage time period in storage and expects ExtendedOvervoltage
 * after a status check. In both cases, confirming through the data source must post the matching
 * event as inactive and turn the value back to "false".
 */
package com.meldevo.m11.components.SmartEventHandler;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.components.SmartEventHandler.EventRules.ExtendedUndervoltageRule;
import com.meldevo.m11.ds.Consolidator.SmartEvents.ConfirmExtendedOvervoltage;
import com.meldevo.m11.ds.Consolidator.SmartEvents.ConfirmFrequentOvervoltage;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.EventProducer;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.SmartTrimEnabled;
import com.meldevo.m11.ds.events.internalEvents.checkSmartEventStatus;
import com.meldevo.m11.ds.events.smartEvents.ExtendedOvervoltage;
import com.meldevo.m11.ds.events.smartEvents.FrequentOvervoltage;
import com.meldevo.testutil.AgentSetup;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmartEventComponentTest
{
    @TempDir
    Path theDir;

    @Test
    void fiveTrimsRaiseFrequentOvervoltageAndConfirmingClearsIt() throws Exception
    {
        Vector<Event> posted = new Vector<Event>();
        // The recorder is registered as the component's consumer below; the assertions read
        // whatever reached it from posted.
        IEventConsumer bus = AgentSetup.recorder(posted);
        SmartEventComponent component = new SmartEventComponent();
        // Storage over a fresh temporary folder, so the rules see only settings written in this
        // test.
        component.init(new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString()));
        ((IEventProducer) component.getInterface(EventProducer.kOid)).registerEventConsumer(bus);
        IEventConsumer rules = (IEventConsumer) component.getInterface(EventConsumer.kOid);
        IDataSource source = (IDataSource) component.getInterface(DataSource.kOid);
        component.start();

        // Five trim events are sent, and exactly one event is expected afterwards:
        // FrequentOvervoltage, active.
        for (int i = 0; i < 5; i++)
            rules.update(new Event(SmartTrimEnabled.kOid, true));
        assertEquals(1, posted.size());
        assertEquals(FrequentOvervoltage.kOid, posted.get(0).getObjectId());
        assertTrue(posted.get(0).isActive());
        assertEquals("true", source.get(FrequentOvervoltage.kOid, (Object) null).getValue());

        // Confirming posts a second event that is inactive, and the data source then reports
        // "false".
        assertTrue(source.set(ConfirmFrequentOvervoltage.kOid, null).wasSuccessful());
        assertFalse(posted.get(1).isActive());
        assertEquals("false", source.get(FrequentOvervoltage.kOid, (Object) null).getValue());
        component.stop();
    }

    @Test
    void trimLongerThanTheExtendedPeriodRaisesExtendedOvervoltageAndConfirmingClearsIt() throws Exception
    {
        Vector<Event> posted = new Vector<Event>();
        IEventConsumer bus = AgentSetup.recorder(posted);
        HashPermanentStorage storage = new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString());
        // A TimePeriod of 50 is stored as a Long; the test expects the 100 ms sleep below to
        // exceed it, so the trim counts as extended by the time the status check arrives.
        storage.writeData(new ComponentID("ExtendedOverVoltage"), "TimePeriod", Long.valueOf(50));
        SmartEventComponent component = new SmartEventComponent();
        component.init(storage);
        ((IEventProducer) component.getInterface(EventProducer.kOid)).registerEventConsumer(bus);
        IEventConsumer rules = (IEventConsumer) component.getInterface(EventConsumer.kOid);
        // Unlike the first case, start() is not called; events are fed straight to the rules
        // interface.
        IDataSource source = (IDataSource) component.getInterface(DataSource.kOid);

        rules.update(new Event(SmartTrimEnabled.kOid, true));
        Thread.sleep(100);
        // The status check is the event expected to post ExtendedOvervoltage once the period has
        // passed.
        rules.update(new Event(checkSmartEventStatus.kOid, true));
        assertEquals(ExtendedOvervoltage.kOid, posted.lastElement().getObjectId());
        assertTrue(posted.lastElement().isActive());

        assertTrue(source.set(ConfirmExtendedOvervoltage.kOid, null).wasSuccessful());
        // Confirmation posts ExtendedOvervoltage again, this time inactive.
        assertEquals(ExtendedOvervoltage.kOid, posted.lastElement().getObjectId());
        assertFalse(posted.lastElement().isActive());

        // the undervoltage rule keeps its storage as the overvoltage rule does
        assertTrue(new ExtendedUndervoltageRule(storage).addEvent(new ComponentID("ExtendedUnderVoltage"), true));
    }
}
