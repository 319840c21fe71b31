/*
 * Boots the power-source stack once for the whole class and then runs four ordered tests against
 * it, all sharing its state. startAgent builds a file-backed HashPermanentStorage in a temporary
 * directory, the HSM engine, the component manager, and the MicroLink slave translator bound to a
 * UPS handle from ApcUsbNativeStandIn. It then loads MicroLinkPowerSourceComponent through
 * ComponentFactory onto a new DataBus and EventBus, whose only consumer copies delivered events
 * into theEvents. Tests change the UPS through ApcUsbNativeStandIn.apply, read the UPS directly
 * through upsValue, and observe the component through DataModelRegistry, the data bus and next(),
 * which drains the shared event queue. UPS mode and presence carry over from one test to the next,
 * so @Order fixes the sequence and each test starts where the previous one left the UPS.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import static com.meldevo.testutil.AgentSetup.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.components.AgentHSM.AgentHsmEngine;
import com.meldevo.components.MicrolinkSlave.MicroLinkSlaveComponent;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.components.MicrolinkSlave.UpsHSMSignalGenerator;
import com.meldevo.components.MicrolinkSlaveConfigData.MicrolinkSlaveConfigurationData;
import com.meldevo.datamodel.*;
import com.meldevo.m11.application.PCBE_M11ComponentManager;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.DataBus;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.EventBus;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.factory.ComponentFactory;
import com.meldevo.m11.arch.m11component.M11ComponentManager;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.components.USBPowerSource.ApcUsbNativeStandIn;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationEstablished;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationLost;
import com.meldevo.m11.ds.events.flexEvents.powerSource.temperature.InternalTemperatureWarning;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.OnBattery;
import com.meldevo.m11.ds.powersource.battery.BatteryCapacity;
import com.meldevo.m11.ds.powersource.input.InputLineVoltage;
import com.meldevo.testutil.AgentSetup;
import com.meldevo.util.UpslinkAdapterPermanentStorageFactory;

import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The power source as PicardApplication wires it: AgentHsm, the UPS link (MicroLinkSlaveComponent, ProtocolId 4:
 * MicroLink over USB to the stand-in UPS ApcUsbNativeStandIn) with the UpsHSMSignalGenerator, PCBE_M11ComponentManager,
 * and the component loaded by the ComponentFactory onto the M11 data bus and event bus.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MicroLinkPowerSourceComponentTest
{
    @TempDir(cleanup = org.junit.jupiter.api.io.CleanupMode.NEVER) // the agent's threads may still write there
    static Path theDir;
    /**
     * Handle returned by ApcUsbNativeStandIn.create; upsValue reads through it, so checks see what
     * the UPS holds rather than what the component reports.
     */
    static long theUps;
    /**
     * Kept so tests can write and read component settings directly, such as the shutdowner's
     * Triggers and MicroLinkPowerSource's UPSLinkStayOffDelay.
     */
    static HashPermanentStorage theStorage;
    /**
     * Kept so stopLink can stop its translator after the last test.
     */
    static IMicroLinkSlave theSlave;
    /**
     * Bus the loaded component publishes to; tests read single values from it by kOid.
     */
    static DataBus theDataBus;
    /**
     * Unbounded queue filled by the event-bus consumer and drained only by next(); any event
     * next() skips is discarded, so a later call cannot match it.
     */
    static final BlockingQueue<Event> theEvents = new LinkedBlockingQueue<Event>();

    @BeforeAll
    static void startAgent() throws Exception
    {
        AgentSetup.temporaryIniFile();
        // Both the configuration file and its backup live in the temporary directory, so no run
        // touches another run's settings.
        HashPermanentStorage storage = theStorage = new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString());
        storage.writeData(new ComponentID("host"), "ApplicationDirectory", theDir.toString());
        // Registers this same storage with the factory singleton, so code that reaches storage
        // through the factory sees the values written here.
        UpslinkAdapterPermanentStorageFactory.INSTANCE.setPermanentStorage(storage);
        AgentHsmEngine hsm = new AgentHsmEngine(storage);
        PCBE_M11ComponentManager manager = new PCBE_M11ComponentManager(storage, hsm);
        MicrolinkSlaveConfigurationData configData = new MicrolinkSlaveConfigurationData(storage);
        theUps = ApcUsbNativeStandIn.create(null, null); // the test's own view of the UPS's values
        // Opened before the slave is built and started, so the translator's polls find an open
        // device.
        ApcUsbNativeStandIn.openPowerDevice(theUps);
        theSlave = new MicroLinkSlaveComponent(configData, hsm); // no ProtocolId in m11.cfg: 4
        manager.setMicrolinkSlaveComponent(theSlave);
        // The generator turns the slave's data updates into HSM signals on the same engine as the
        // manager; test 2 checks the resulting state with isInAgentHsmStatus.
        theSlave.addDataUpdateListener(new UpsHSMSignalGenerator(hsm, configData));
        // Started only after the listener is added, so the generator also receives the first data
        // update.
        theSlave.startTranslator();

        theDataBus = new DataBus();
        EventBus eventBus = new EventBus();
        // getConsumedEvents offers only Group.kOid, and update queues every event the bus
        // delivers; the producer hooks do nothing.
        eventBus.registerEventConsumer(new IEventConsumer() {
            public void update(Event e) { theEvents.add(e); }
            public Enumeration getConsumedEvents() { Vector<ObjectId> v = new Vector<ObjectId>(); v.add(com.meldevo.m11.ds.events.Group.kOid); return v.elements(); }
            public void registerEventProducer(IEventProducer p) { }
            public void unRegisterEventProducer(IEventProducer p) { }
        });
        M11ComponentManager components = new M11ComponentManager();
        // The manager is bound to the data bus, event bus and storage before any component is
        // added.
        components.init(theDataBus, eventBus, storage);
        Vector<Object> loaded = new Vector<Object>();
        // Loaded by class name, so the factory's reflective path is exercised along with the
        // component.
        loaded.add(new ComponentFactory().load(MicroLinkPowerSourceComponent.class.getName()));
        components.addM11Components(loaded);
        // Start comes last, after every component is added to the manager.
        components.start();
    }

    @AfterAll
    static void stopLink()
    {
        // Stops polling first, then puts the UPS back present and online, so any later code in the
        // same JVM does not inherit the offline or on-battery state left by the tests.
        theSlave.stopTranslator();
        ApcUsbNativeStandIn.apply("present", "true");
        ApcUsbNativeStandIn.apply("mode", "online");
    }

    /** The stand-in UPS's own value of a HID usage. */
    static Object upsValue(String aUsage)
    {
        // The trailing 1 is passed through unchanged; the result is compared against the datamodel
        // values in the tests.
        return ApcUsbNativeStandIn.get(theUps, aUsage, 1);
    }

    /**
     * Reads each subsystem datamodel from the UPS, writes settings through them, and checks writes
     * the UPS accepts, ignores or rejects.
     */
    @Test
    @Order(1)
    void subsystemDatamodelsAnswerFromTheUpsAndWriteSettingsToIt() throws Exception
    {
        IBatterySystem battery = (IBatterySystem) DataModelRegistry.getDataModel(IBatterySystem.class);
        IInputSystem input = (IInputSystem) DataModelRegistry.getDataModel(IInputSystem.class);
        // an on-line UPS's values (the stand-in UPS may still serve a test before this one for a poll round)
        waitFor(() -> Integer.valueOf(3600).equals(call(battery::getRuntimeRemaining))
            && Double.valueOf(100.0).equals(call(battery::getStateOfChargePct)) && Double.valueOf(120.0).equals(call(input::getInputVoltageAC)));
        // Runs only after the wait, because the first poll round may not have finished and the
        // other values stay unset until it does.
        assertEquals(27.1875, battery.getVoltageDC());
        // The write goes to the UPS at once, as upsValue shows on the next line, but the datamodel
        // getter only shows it after a poll, hence the waitFor.
        battery.setLowRuntimeWarningSetting(300);
        assertEquals(300, upsValue("0x84:0x12:0x85:0x2A"));
        waitFor(() -> Integer.valueOf(300).equals(battery.getLowRuntimeWarningSetting()));
        battery.setLowRuntimeWarningSetting(5000); // above the UPS's limit 1500: not written
        // The out-of-range write leaves the UPS at 300 without throwing, unlike
        // setLowerAcceptableVoltage below, which throws DataModelException.
        assertEquals(300, upsValue("0x84:0x12:0x85:0x2A"));

        assertEquals(60.0, input.getInputFrequency());

        IOutputSystem output = (IOutputSystem) DataModelRegistry.getDataModel(IOutputSystem.class);
        assertEquals(120.0, output.getOutputVoltageAC());
        assertEquals(25.0, output.getRealPowerPct());
        output.setOutputLoadThreshold(80);
        // Unlike the battery setting, the threshold reads back at once with no wait.
        assertEquals(80, output.getUpsOutputLoadThreshhold());
        assertEquals(136, output.getUpperAcceptableVoltage());
        // The limit is an integer and its minimum a double, so the expected literals differ in
        // type to match.
        assertEquals(127.0, output.getUpperAcceptableVoltageMin());
        output.setLowerAcceptableVoltage(100);
        assertEquals(100, upsValue("0x84:0x1C:0x84:0x53"));
        // As with the runtime setting, the UPS has 100 at once, but the getter needs a poll before
        // it reports it.
        waitFor(() -> Integer.valueOf(100).equals(output.getLowerAcceptableVoltage()));
        assertThrows(DataModelException.class, () -> output.setLowerAcceptableVoltage(90)); // below the UPS's 97

        IOutletSystem outlets = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
        assertEquals(0, outlets.getMainOutletGroup().getOutletGroupIndex());
        // The main group reports a single ON bit in its status list.
        assertEquals(java.util.List.of(ISwitchedOutletGroup.OutletStatusBF_bit.STATE_ON),
            outlets.getMainOutletGroup().getOutletStatusAsEnumArrayList());
        IBypassSystem bypass = (IBypassSystem) DataModelRegistry.getDataModel(IBypassSystem.class);
        assertFalse(bypass.isBypassLimitConfigurationSupported()); // the stand-in UPS has no bypass
        // Without a bypass, the getter returns null and the input status reads as not acceptable;
        // neither throws.
        assertNull(bypass.getUpperAcceptableVoltage());
        assertFalse(bypass.isInputStatusAcceptable());

        IUPSSystem ups = (IUPSSystem) DataModelRegistry.getDataModel(IUPSSystem.class);
        assertEquals("UPS_IDEN", ups.getName());
        ups.setName("Rack-7");
        // The new name appears only after the next poll.
        waitFor(() -> "Rack-7".equals(ups.getName()));

        IManufacturerData md = (IManufacturerData) DataModelRegistry.getDataModel(IManufacturerData.class);
        assertEquals("Smart-UPS 1500 (stand-in)", md.getModelName());
        // Converted through the system default zone, so the assertion compares a calendar day
        // whatever the machine's zone.
        assertEquals(java.time.LocalDate.of(2022, 1, 15),
            md.getManufactureDate().toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate());
        // The serial number is checked on the data bus by its oid rather than through a datamodel.
        assertEquals("SA0000000001", theDataBus.get(com.meldevo.m11.ds.powersource.identification.SerialNumber.kOid).getValue());

        IInternalNetwork network = (IInternalNetwork) DataModelRegistry.getDataModel(IInternalNetwork.class);
        assertFalse(network.isCloudEnabledUPS());

        // Writes the shutdowner's Triggers straight into storage as OnBattery bound to 120; the
        // configurator reads it back as a map from the oid's string form to 120.
        theStorage.writeData(new ComponentID("shutdowner"), "Triggers",
            new Vector<Object>(java.util.List.of(new com.meldevo.m11.arch.VariableBinding(OnBattery.kOid, 120))));
        IEventConfigurator events = (IEventConfigurator) DataModelRegistry.getDataModel(IEventConfigurator.class);
        assertEquals(java.util.Map.of(OnBattery.kOid.toString(), 120), events.getEventsConfigured().getShutdownEvents());
    }

    /**
     * Like Supplier, except get may throw checked exceptions, so datamodel getters that declare
     * them fit as method references.
     */
    interface Call<T> { T get() throws Exception; }

    static <T> T call(Call<T> aCall)
    {
        // Any exception becomes null, so a getter that fails before the first poll makes the
        // waitFor condition false instead of ending the test.
        try { return aCall.get(); } catch (Exception e) { return null; }
    }

    @Test
    @Order(2)
    void upsValuesOnTheBusDatamodelsRegisteredAndUpsEventsPosted() throws Exception
    {
        IUPSStatus status = (IUPSStatus) DataModelRegistry.getDataModel(IUPSStatus.class);
        // isInstance is false for null too, so an unregistered datamodel fails with the class name
        // as the message.
        for (Class<?> c : new Class<?>[] { IPCBESettings.class, IEventGenerator.class, IUPSCapabilities.class, IUPSStatus.class,
            IOSShutdown.class, ISNMPManager.class, IUserInterfaceSystem.class })
            assertTrue(c.isInstance(DataModelRegistry.getDataModel(c)), c.getName());
        // Waits for the status bitfield value 2, the same value test 4 waits for after setting the
        // mode online.
        waitFor(() -> status.getUPSStatusBFValue() == 2L);
        assertEquals(100.0, theDataBus.get(BatteryCapacity.kOid).getValue());
        assertEquals(120.0, theDataBus.get(InputLineVoltage.kOid).getValue());
        // next() drops any earlier queued events until the active CommunicationEstablished
        // arrives, then formats it.
        assertEquals("Communication with the UPS has been established.", textOf(next(CommunicationEstablished.kOid, true)));
        assertTrue(status.isCommunicationEstablished());

        // a temperature limit set through the datamodel, as the settings page does, acts on the running check at once
        IBatterySystem battery = (IBatterySystem) DataModelRegistry.getDataModel(IBatterySystem.class);
        battery.setInternalTempWarningThreshold(20f); // the UPS is at 25 °C
        // Waits up to 60 s for the active warning event; the matching flag must be on the bus once
        // it arrives.
        next(InternalTemperatureWarning.kOid, true);
        assertEquals(Boolean.TRUE, theDataBus.get(com.meldevo.m11.ds.powersource.device.InternalBatteryTempWarning.kOid).getValue());
        // Raising the limit above the UPS's temperature must clear the warning, seen as the
        // inactive event.
        battery.setInternalTempWarningThreshold(40f);
        next(InternalTemperatureWarning.kOid, false);

        // Each mode change must produce the active and then the inactive OnBattery event, each
        // with its own text.
        ApcUsbNativeStandIn.apply("mode", "onbattery");
        assertEquals("The UPS is running on battery power.", textOf(next(OnBattery.kOid, true)));
        assertTrue(status.isInAgentHsmStatus("UPS_ON_BATTERY_STATE"));
        ApcUsbNativeStandIn.apply("mode", "online");
        assertEquals("Utility power has been restored; the UPS is no longer on battery.", textOf(next(OnBattery.kOid, false)));

        // The test ends with the UPS absent; test 3 starts by seeing that loss cleared.
        ApcUsbNativeStandIn.apply("present", "false");
        assertEquals("Communication with the UPS has been lost.", textOf(next(CommunicationLost.kOid, true)));
    }

    @Test
    @Order(3)
    void commsLostOnBatteryIsTheOneClearedOnReturn() throws Exception
    {
        // Reconnecting clears the CommunicationLost that test 2 raised.
        ApcUsbNativeStandIn.apply("present", "true");
        next(CommunicationLost.kOid, false);
        ApcUsbNativeStandIn.apply("mode", "onbattery");
        next(OnBattery.kOid, true);
        // Dropping the link while on battery raises the separate CommunicationLostWhileOnBattery
        // event.
        ApcUsbNativeStandIn.apply("present", "false");
        next(com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationLostWhileOnBattery.kOid, true);
        // The reconnect clears that event, and its inactive text reports the restore.
        ApcUsbNativeStandIn.apply("present", "true");
        assertEquals("Communication with the UPS has been restored.",
            textOf(next(com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationLostWhileOnBattery.kOid, false)));
        // Builds an event directly with the component's formatter, with no UPS involved, to check
        // the SmartTrim text; the UPS is left present and on battery.
        assertEquals("The UPS is trimming the high input voltage (SmartTrim).", textOf(new Event(
            com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.SmartTrimEnabled.kOid, true,
            com.meldevo.m11.components.MicroLinkPowerSource.Formatters.EventFormatter.getEventFormatter())));
    }

    @Test
    @Order(4)
    void stayOffDelaySettingKeptOverAReconnect() throws Exception
    {
        IUPSStatus status = (IUPSStatus) DataModelRegistry.getDataModel(IUPSStatus.class);
        // Test 3 left the UPS on battery, so it is put online and the status waited for first.
        ApcUsbNativeStandIn.apply("mode", "online");
        waitFor(() -> status.getUPSStatusBFValue() == 2L);
        IOutletSystem outlets = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
        outlets.getMainOutletGroup().setStayOffCountdownSetting(60);
        // The setting is in permanent storage under MicroLinkPowerSource at once, with no poll
        // needed.
        assertEquals(60, theStorage.readData(new ComponentID("MicroLinkPowerSource"), "UPSLinkStayOffDelay"));
        // A full disconnect and reconnect; the stored delay must survive, unchanged at 60.
        ApcUsbNativeStandIn.apply("present", "false");
        waitFor(() -> !status.isCommunicationEstablished());
        ApcUsbNativeStandIn.apply("present", "true");
        waitFor(status::isCommunicationEstablished);
        assertEquals(60, theStorage.readData(new ComponentID("MicroLinkPowerSource"), "UPSLinkStayOffDelay"));
    }

    private static String textOf(Event anEvent) throws Exception
    {
        // Each event carries its own formatter, so the text comes from the component that built
        // it.
        return anEvent.getFormatter().format(anEvent);
    }

    /** The next posted event with that id and state (bounded wait), skipping others. */
    static Event next(ObjectId anId, boolean anActive) throws InterruptedException
    {
        // One 60 s deadline covers the whole search, not each poll.
        long end = System.currentTimeMillis() + 60000;
        // Math.max keeps the timeout at least 1 ms; once the deadline passes, each poll waits only
        // that long, so the loop ends when the queue runs dry. For example, with
        // [CommunicationEstablished active, OnBattery active] queued, next(OnBattery.kOid, true)
        // drops the first and returns the second.
        for (Event e; (e = theEvents.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null;)
            if (e.getObjectId().equals(anId) && e.isActive() == anActive)
                return e;
        // Reached when poll returns null, meaning no matching event arrived before the deadline.
        throw new AssertionError("no event " + anId + " " + anActive);
    }
}
