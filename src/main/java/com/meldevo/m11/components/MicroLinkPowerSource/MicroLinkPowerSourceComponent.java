/*
 * Bridges a MicroLink UPS to the agent's data and event buses. init() fetches the slave and the
 * agent state machine from the component manager, registers the datamodels, then subscribes to
 * slave usage updates and state transitions. get() answers first from the readable data objects,
 * then from slave usages, the state machine or settings in permanent storage; set() accepts only
 * those settings and the StopMonitoring command. dataUpdate() and stateTransitionNotify() turn
 * bitfield changes and state transitions into events that postEvent() hands to registered
 * consumers. Battery, overload, input-status and communication-loss state is kept between calls so
 * that each clear event matches an earlier raise.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.AgentHSM.StateTransitionSignal;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;
import com.meldevo.datamodel.*;
import com.meldevo.interfaces.IAgentHsmStateTransitionListener;
import com.meldevo.m11.application.IPCBE_M11ComponentManager;
import com.meldevo.m11.application.PCBE_M11ComponentManager;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.*;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.BatteryDisconnected;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.InternalTemp;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.EventFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventProducer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryDischarged;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.LowBattery;
import com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassFailure;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationEstablished;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationLost;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationLostWhileOnBattery;
import com.meldevo.m11.ds.events.flexEvents.powerSource.device.UPSOnlineHighEfficiency;
import com.meldevo.m11.ds.events.flexEvents.powerSource.device.UPSOverload;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.OnBattery;
import com.meldevo.m11.ds.powersource.StopMonitoring;
import com.meldevo.m11.ds.powersource.battery.BatteryCapacity;
import com.meldevo.m11.ds.powersource.battery.BatteryVoltage;
import com.meldevo.m11.ds.powersource.battery.EnergyUsage;
import com.meldevo.m11.ds.powersource.battery.InternalBatteryTemp;
import com.meldevo.m11.ds.powersource.battery.RuntimeRemaining;
import com.meldevo.m11.ds.powersource.battery.TimeOnBattery;
import com.meldevo.m11.ds.powersource.battery.TimeOnBatteryThreshold;
import com.meldevo.m11.ds.powersource.communication.CommunicationStatus;
import com.meldevo.m11.ds.powersource.device.HiInternalTempThreshold;
import com.meldevo.m11.ds.powersource.device.InternalTempWarningThreshold;
import com.meldevo.m11.ds.powersource.identification.ContactPerson;
import com.meldevo.m11.ds.powersource.identification.FirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.Location;
import com.meldevo.m11.ds.powersource.identification.ManufactureDate;
import com.meldevo.m11.ds.powersource.identification.ModelName;
import com.meldevo.m11.ds.powersource.identification.SerialNumber;
import com.meldevo.m11.ds.powersource.input.InputFrequency;
import com.meldevo.m11.ds.powersource.input.InputLineVoltage;
import com.meldevo.m11.ds.powersource.output.OutputFrequency;
import com.meldevo.m11.ds.powersource.output.OutputLineLoad;
import com.meldevo.m11.ds.powersource.output.OutputLineMaxLoad;
import com.meldevo.m11.ds.powersource.output.OutputLineVoltage;
import com.meldevo.m11.ds.powersource.state.BatteryPresent;
import com.meldevo.m11.ds.powersource.state.CommunicationsLost;
import com.meldevo.m11.ds.powersource.state.OnLine;
import com.meldevo.m11.ds.powersource.state.Overload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The MicroLink power source M11 component (listed in comps.m11). It
 * <ul>
 * <li>creates the UPS datamodels over the running MicroLink slave and the settings, and registers each under its
 * interface in the DataModelRegistry;</li>
 * <li>serves the com.meldevo.m11.ds.powersource OIDs on the data bus from the UPS's values;</li>
 * <li>posts the UPS's flex events on the event bus when the agent state machine or the UPS values change.</li>
 * </ul>
 * Its m11.cfg keys are prefixed with the component id "MicroLinkPowerSource".
 */
public class MicroLinkPowerSourceComponent implements IM11Component, IDataSource, IDataConsumer, IEventProducer,
    IPowerSourceDataSource, IDataUpdateListener, IAgentHsmStateTransitionListener {

    private static final Logger theLogger = LogManager.getLogger(MicroLinkPowerSourceComponent.class);

    public static final String kComponentId = "MicroLinkPowerSource";
    public static final ComponentID kComponentID = new ComponentID(kComponentId);

    /** UPS usages (slave FQUNs) the component follows. */
    static final String kBatteryCapacity = "2:4.5.20";
    static final String kBatteryVoltage = "2:4.5.21";
    static final String kBatteryTemperature = "2:4.5.22";
    /**
     * Two runtime usages; readValue serves the 4B one whenever the slave has it and the 2B one
     * otherwise.
     */
    static final String kRuntime2B = "2:4.5.24";
    static final String kRuntime4B = "2:4.5.9F";
    static final String kInputVoltage = "2:4.6.25";
    static final String kInputFrequency = "2:4.6.27";
    static final String kOutputVoltage = "2:4.7.25";
    static final String kOutputFrequency = "2:4.7.27";
    static final String kOutputLoad = "2:4.7.28";
    static final String kSerialNumber = "2:4.9.40";
    static final String kModelName = "2:4.9.44";
    static final String kFirmware = "2:4.9.3:10[0].2:4A";
    static final String kManufactureDate = "2:4.9.19";
    static final String kBatterySystemError = "2:4.34";
    static final String kPowerSystemError = "2:4.36";
    static final String kInputStatus = "2:4.6.16"; // InputStatus_BF: bit 5 boost, bit 6 trim
    /**
     * These XPaths are resolved to FQUNs through the slave at read time, and usageByXPath uses the
     * first match.
     */
    static final String kEnergyXPath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='OutputSystem']/namespace[@name='Power2']/usage[@name='Energy_4B']/fqun";
    static final String kRealPowerRatingXPath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='OutputSystem']/usage[@name='RealPowerRating']/fqun";

    /**
     * Bit of the battery system error bitfield; BatteryPresent is reported as true when this bit
     * is clear.
     */
    private static final long kBatteryDisconnectedMask = 0x0020;
    /**
     * Bit of the power system error bitfield, read both by Overload requests and by dataUpdate.
     */
    private static final long kOverloadMask = 0x0001;

    /**
     * Static, so all instances share it; volatile makes a write from the slave's callback thread
     * visible to datamodels reading it on other threads.
     */
    private static volatile boolean theIsLynxDSP = false;

    private final String theComponentVersion = "1.0.0";
    /**
     * These stay null when no component manager exists; usage(), usageByXPath(), isIn() and init()
     * check for that before use.
     */
    private IPermanentStorage thePermanentStorage;
    private IMicroLinkSlave theSlave;
    private IAgentHsm theAgentHsm;
    private IDataSource theDataBus;
    /**
     * Copy-on-write, so postEvent iterates a snapshot and consumers may register or unregister
     * while an event is being delivered.
     */
    private final CopyOnWriteArrayList<IEventConsumer> theEventConsumers = new CopyOnWriteArrayList<IEventConsumer>();
    private final Vector<ObjectId> theSupportedOids = new Vector<ObjectId>();
    /**
     * Insertion-ordered map from each served OID to its slave FQUN; set() rejects these OIDs as
     * read only.
     */
    private final Map<ObjectId, String> theUsageOids = new LinkedHashMap<ObjectId, String>();
    /**
     * The same two objects appear in both lists: get() asks them as readers, notifyStateObjects as
     * followers of changes.
     */
    private final Vector<IReadableDataObject> theDataObjects = new Vector<IReadableDataObject>();
    private final Vector<IStateDataObject> theStateObjects = new Vector<IStateDataObject>();
    private PCBESettings theSettings;
    /**
     * Millisecond timestamp of the last power failure; TimeOnBattery counts from it only while
     * theIsOnBattery is true.
     */
    private long theOnBatterySince = 0;
    private boolean theIsOnBattery = false;
    /**
     * Set on losing communication, so a later established transition knows to clear the loss event
     * first.
     */
    private boolean theWasCommLost = false;
    private ObjectId theCommLostOid = CommunicationLost.kOid; // the one posted, cleared on return
    /**
     * Null until the first power system error reading, so that first reading raises an event only
     * if it shows overload.
     */
    private Boolean theOverload = null;
    /**
     * Previous input status bitfield for change detection; starting at 0 means bits set in the
     * first reading are posted as enabled.
     */
    private long theInputStatus = 0;

    /** The data bus as the datamodels see it; valid once the component manager wired this component. */
    private final IDataSource theBusProxy = new IDataSource() {
        public GetResult get(ObjectId anOid) throws InvalidObjectIdException, CommunicationException {
            return bus().get(anOid);
        }

        public GetResult get(ObjectId anOid, int aType) throws InvalidObjectIdException, CommunicationException {
            return bus().get(anOid, aType);
        }

        public GetResult get(ObjectId anOid, Object aParam) throws InvalidObjectIdException, CommunicationException, InvalidValueException {
            return bus().get(anOid, aParam);
        }

        public SetResult set(ObjectId anOid, Object aValue) throws InvalidValueException, InvalidObjectIdException, CommunicationException {
            return bus().set(anOid, aValue);
        }

        public Enumeration getSupportedOids() {
            // Before wiring, this is an empty enumeration instead of a failure.
            return theDataBus == null ? new Vector().elements() : theDataBus.getSupportedOids();
        }

        private IDataSource bus() throws InvalidObjectIdException {
            // Until setDataSource runs, every read or write through the proxy fails as an invalid
            // OID.
            if (theDataBus == null) {
                throw new InvalidObjectIdException();
            }
            return theDataBus;
        }
    };

    public MicroLinkPowerSourceComponent() {
        theUsageOids.put(BatteryCapacity.kOid, kBatteryCapacity);
        theUsageOids.put(BatteryVoltage.kOid, kBatteryVoltage);
        theUsageOids.put(InternalBatteryTemp.kOid, kBatteryTemperature);
        theUsageOids.put(RuntimeRemaining.kOid, kRuntime2B);
        theUsageOids.put(InputLineVoltage.kOid, kInputVoltage);
        theUsageOids.put(InputFrequency.kOid, kInputFrequency);
        theUsageOids.put(OutputLineVoltage.kOid, kOutputVoltage);
        theUsageOids.put(OutputFrequency.kOid, kOutputFrequency);
        theUsageOids.put(OutputLineLoad.kOid, kOutputLoad);
        theUsageOids.put(SerialNumber.kOid, kSerialNumber);
        theUsageOids.put(ModelName.kOid, kModelName);
        theUsageOids.put(FirmwareRevision.kOid, kFirmware);
        // The usage map must be filled first, because its keys are copied here.
        theSupportedOids.addAll(theUsageOids.keySet());
        theSupportedOids.addAll(Arrays.asList(ManufactureDate.kOid, EnergyUsage.kOid, OutputLineMaxLoad.kOid,
            TimeOnBattery.kOid, TimeOnBatteryThreshold.kOid, HiInternalTempThreshold.kOid, InternalTempWarningThreshold.kOid,
            ContactPerson.kOid, Location.kOid, CommunicationStatus.kOid, CommunicationsLost.kOid, OnLine.kOid,
            com.meldevo.m11.ds.powersource.state.OnBattery.kOid, com.meldevo.m11.ds.powersource.state.LowBattery.kOid,
            Overload.kOid, StopMonitoring.kOid));
        BatteryDisconnected batteryDisconnected = new BatteryDisconnected(this);
        InternalTemp internalTemp = new InternalTemp(this);
        theDataObjects.add(batteryDisconnected);
        theDataObjects.add(internalTemp);
        theStateObjects.add(batteryDisconnected);
        theStateObjects.add(internalTemp);
        // Adds the data objects' own OIDs, so get()'s membership check and getSupportedOids cover
        // them too.
        for (IReadableDataObject dataObject : theDataObjects) {
            for (Enumeration<ObjectId> e = dataObject.getSupportedOids(); e.hasMoreElements();) {
                theSupportedOids.add(e.nextElement());
            }
        }
    }

    /** The Lynx DSP flag the slave reports; read by the datamodels. */
    public static boolean isLynxDSPDevice() {
        return theIsLynxDSP;
    }

    // ================================================================== IM11Component

    public void init(IPermanentStorage aPermanentStorage) throws ComponentFailureException {
        thePermanentStorage = aPermanentStorage;
        // Without a manager the slave and state machine stay null, yet the datamodels below are
        // still created and registered with a null slave.
        IPCBE_M11ComponentManager manager = PCBE_M11ComponentManager.getInstance();
        if (manager != null) {
            theSlave = manager.getMicrolinkSlaveComponent();
            theAgentHsm = manager.getAgentHsm();
        }
        // Registration comes before the listeners are added, because stateTransitionNotify looks
        // up ISNMPManager in the registry once transitions start arriving.
        registerDataModels();
        if (theSlave != null) {
            theSlave.addDataUpdateListener(this);
        }
        if (theAgentHsm != null) {
            theAgentHsm.registerStateChangeListener(this);
        }
        theLogger.info("MicroLinkPowerSource initialised (UPS link {})", theSlave != null ? "present" : "absent");
    }

    /** Creates every UPS datamodel and registers it under its interface. */
    private void registerDataModels() {
        theSettings = new PCBESettings(thePermanentStorage);
        // Datamodels that need bus values get theBusProxy, which answers only after setDataSource;
        // BatterySystem instead reads straight through this component.
        DataModelRegistry.addDataModel(IPCBESettings.class, theSettings);
        DataModelRegistry.addDataModel(IEventGenerator.class, new EventGenerator(this, theBusProxy));
        DataModelRegistry.addDataModel(IUPSCapabilities.class, new UPSCapabilities(theSlave));
        DataModelRegistry.addDataModel(IUPSStatus.class, new UPSStatus());
        DataModelRegistry.addDataModel(IOSShutdown.class, new M11OSShutdown(theBusProxy, thePermanentStorage, theSlave));
        DataModelRegistry.addDataModel(ISNMPManager.class, new SNMPManager(thePermanentStorage));
        DataModelRegistry.addDataModel(IUserInterfaceSystem.class, new MicroLinkUserInterfaceSystem(theSlave));
        BatterySystem batterySystem = new BatterySystem(theSlave, thePermanentStorage);
        batterySystem.setDataSource(this);
        DataModelRegistry.addDataModel(IBatterySystem.class, batterySystem);
        DataModelRegistry.addDataModel(IInputSystem.class, new InputSystem(theSlave));
        DataModelRegistry.addDataModel(IOutputSystem.class, new OutputSystem(theSlave, thePermanentStorage));
        DataModelRegistry.addDataModel(IOutletSystem.class, new OutletSystem(theSlave, thePermanentStorage));
        DataModelRegistry.addDataModel(IBypassSystem.class, new BypassSystem(theSlave));
        DataModelRegistry.addDataModel(IUPSSystem.class, new UPSSystem(theSlave));
        DataModelRegistry.addDataModel(IManufacturerData.class, new ManufacturerData(theSlave));
        DataModelRegistry.addDataModel(IInternalNetwork.class, new InternalNetwork(theSlave));
        DataModelRegistry.addDataModel(IEventConfigurator.class, new EventConfigurator(thePermanentStorage, theBusProxy));
    }

    public void start() throws ComponentFailureException {
        theLogger.info("MicroLinkPowerSource started");
    }

    public void stop() {
        theLogger.info("MicroLinkPowerSource stopped");
    }

    public Object getInterface(ObjectId anOid) throws InvalidObjectIdException {
        // This component itself serves all four roles; any other OID is rejected.
        if (anOid.equals(M11Component.kOid) || anOid.equals(DataSource.kOid) || anOid.equals(DataConsumer.kOid)
            || anOid.equals(EventProducer.kOid)) {
            return this;
        }
        throw new InvalidObjectIdException();
    }

    public String getComponentName() {
        return "MicroLink Power Source";
    }

    public String getComponentVersion() {
        return theComponentVersion;
    }

    public ComponentID getComponentID() {
        return kComponentID;
    }

    // ================================================================== IDataConsumer / IEventProducer

    public void setDataSource(IDataSource aDataSource) {
        // Makes theBusProxy live for the datamodels that hold it.
        theDataBus = aDataSource;
    }

    public void registerEventConsumer(IEventConsumer aConsumer) throws RegistrationException {
        // Null consumers are ignored, and addIfAbsent keeps a consumer from being registered
        // twice.
        if (aConsumer != null) {
            theEventConsumers.addIfAbsent(aConsumer);
        }
    }

    public void unRegisterEventConsumer(IEventConsumer aConsumer) throws RegistrationException {
        theEventConsumers.remove(aConsumer);
    }

    /** Posts an event of the power source on the event bus (the formatter gives its text). */
    public void postEvent(ObjectId anEventId, boolean anActive) {
        // Every event posted this way shares the event formatter for its text.
        postEvent(new Event(anEventId, anActive, EventFormatter.getEventFormatter()));
    }

    public void postEvent(Event anEvent) {
        String text;
        // A failing formatter only costs the log text and does not stop delivery.
        try {
            text = anEvent.getFormatter() == null ? "" : anEvent.getFormatter().format(anEvent);
        } catch (Exception e) {
            text = "";
        }
        theLogger.info("Event {} ({}): {}", anEvent.getObjectId(), anEvent.isActive() ? "active" : "cleared", text);
        for (IEventConsumer consumer : theEventConsumers) {
            // Each consumer is isolated, so one that throws does not keep later consumers from
            // getting the event.
            try {
                consumer.update(anEvent);
            } catch (Exception e) {
                theLogger.error("Event consumer failed on {}: {}", anEvent.getObjectId(), e.toString());
            }
        }
    }

    // ================================================================== IDataSource

    public GetResult get(ObjectId anOid) throws InvalidObjectIdException, CommunicationException {
        // Plain reads ask for type 0, the value.
        return get(anOid, 0);
    }

    public GetResult get(ObjectId anOid, int aType) throws InvalidObjectIdException, CommunicationException {
        // Data objects answer before the OID list is checked; one not yet initialised is reported
        // as a communication failure.
        for (IReadableDataObject dataObject : theDataObjects) {
            if (dataObject.supportsOid(anOid)) {
                try {
                    return dataObject.getData(anOid, aType);
                } catch (NotInitializedException e) {
                    throw new CommunicationException();
                }
            }
        }
        // This error is raised only for OIDs that no data object claims and the supported list
        // lacks.
        if (!theSupportedOids.contains(anOid)) {
            throw new InvalidObjectIdException();
        }
        Object value = readValue(anOid);
        GetResult result = new GetResult();
        switch (aType) {
            // Type 0 needs a value and throws when there is none; type 1 never throws and reports
            // whether a value exists; any other type returns a result marked as an error.
            case 0:
                if (value == null) {
                    throw new CommunicationException();
                }
                result.setValue(value);
                break;
            case 1:
                result.setValue(new Availability(value != null));
                break;
            default:
                result.setError();
                break;
        }
        return result;
    }

    public GetResult get(ObjectId anOid, Object aParam) throws InvalidObjectIdException, CommunicationException, InvalidValueException {
        // The parameter is ignored and the value is read as in get(anOid).
        return get(anOid, 0);
    }

    public GetResult getNonCached(ObjectId anOid) throws InvalidObjectIdException, CommunicationException {
        // Nothing is cached here, so this takes the same path as get().
        return get(anOid, 0);
    }

    public SetResult set(ObjectId anOid, Object aValue) throws InvalidValueException, InvalidObjectIdException, CommunicationException {
        SetResult result = new SetResult();
        // The command value is ignored; the result is successful even when no slave is present to
        // stop.
        if (anOid.equals(StopMonitoring.kOid)) {
            theLogger.info("StopMonitoring requested");
            if (theSlave != null) {
                theSlave.stopTranslator();
            }
        } else if (anOid.equals(TimeOnBatteryThreshold.kOid) || anOid.equals(HiInternalTempThreshold.kOid)
            || anOid.equals(InternalTempWarningThreshold.kOid) || anOid.equals(ContactPerson.kOid) || anOid.equals(Location.kOid)) {
            // Settings are stored in permanent storage; a null value or a refused write is
            // reported as an invalid value.
            if (aValue == null) {
                throw new InvalidValueException();
            }
            if (!AbstractXPathDataModel.writeSetting(thePermanentStorage, settingKey(anOid), aValue)) {
                throw new InvalidValueException();
            }
            // Lets state objects that follow a setting re-evaluate and posts any events they
            // return.
            notifyStateObjects(anOid, aValue);
        } else if (theUsageOids.containsKey(anOid)) {
            throw new InvalidValueException("read only");
        } else {
            // Other served OIDs, such as OnLine or TimeOnBattery, cannot be written.
            throw new InvalidObjectIdException();
        }
        result.setSuccessful(true);
        return result;
    }

    public Enumeration getSupportedOids() {
        return theSupportedOids.elements();
    }

    /** The value of a served OID, null when the UPS or the setting has none. */
    private Object readValue(ObjectId anOid) {
        // Usage OIDs are converted per type: runtime to Integer, battery temperature to Float,
        // identification strings trimmed, and all others to Double.
        if (theUsageOids.containsKey(anOid)) {
            String fqun = theUsageOids.get(anOid);
            // The 4B usage is probed first and replaces the 2B one whenever the slave returns data
            // for it.
            if (anOid.equals(RuntimeRemaining.kOid) && usage(kRuntime4B) != null) {
                fqun = kRuntime4B;
            }
            IUsageData data = usage(fqun);
            if (data == null) {
                return null;
            }
            if (anOid.equals(RuntimeRemaining.kOid)) {
                return data.toInteger();
            }
            if (anOid.equals(InternalBatteryTemp.kOid)) {
                return data.toFloat();
            }
            if (anOid.equals(SerialNumber.kOid) || anOid.equals(ModelName.kOid) || anOid.equals(FirmwareRevision.kOid)) {
                return data.toString().trim();
            }
            return data.toDouble();
        }
        if (anOid.equals(ManufactureDate.kOid)) {
            // The manufacture date comes from the registered datamodel, not from a usage read
            // here.
            IManufacturerData md = (IManufacturerData) DataModelRegistry.getDataModel(IManufacturerData.class);
            return md == null ? null : md.getManufactureDate();
        }
        if (anOid.equals(EnergyUsage.kOid)) {
            return usageByXPath(kEnergyXPath);
        }
        if (anOid.equals(OutputLineMaxLoad.kOid)) {
            return usageByXPath(kRealPowerRatingXPath);
        }
        if (anOid.equals(TimeOnBattery.kOid)) {
            // Whole seconds since the power failure: 90,500 ms on battery gives 90, and not being
            // on battery gives 0.
            return theIsOnBattery ? (int) ((System.currentTimeMillis() - theOnBatterySince) / 1000) : 0;
        }
        if (anOid.equals(CommunicationStatus.kOid)) {
            // 1 while in COMM_EST_STATE, otherwise 2, which includes the case with no state
            // machine.
            return isIn("COMM_EST_STATE") ? 1 : 2;
        }
        if (anOid.equals(CommunicationsLost.kOid)) {
            return !isIn("COMM_EST_STATE");
        }
        if (anOid.equals(OnLine.kOid)) {
            return isIn("UPS_ONLINE_STATE");
        }
        if (anOid.equals(com.meldevo.m11.ds.powersource.state.OnBattery.kOid)) {
            return isIn("UPS_ON_BATTERY_STATE");
        }
        if (anOid.equals(com.meldevo.m11.ds.powersource.state.LowBattery.kOid)) {
            return isIn("UPS_LOW_BATTERY_STATE");
        }
        if (anOid.equals(Overload.kOid)) {
            IUsageData data = usage(kPowerSystemError);
            // Null when the bitfield cannot be read, so a type 0 read then fails with a
            // communication error.
            return data == null ? null : (data.toLong() & kOverloadMask) != 0;
        }
        if (anOid.equals(StopMonitoring.kOid)) {
            return Boolean.FALSE;
        }
        String key = settingKey(anOid);
        // Value is null whenever key is null, so endsWith is reached only with a key; temperature
        // thresholds stored as numbers are served as Float, and other settings as stored.
        Object value = key == null ? null : AbstractXPathDataModel.readSetting(thePermanentStorage, key);
        return value instanceof Number && key.endsWith("TempThreshold") ? ((Number) value).floatValue() : value;
    }

    private String settingKey(ObjectId anOid) {
        if (anOid.equals(TimeOnBatteryThreshold.kOid)) {
            return "TimeOnBatteryThreshold";
        } else if (anOid.equals(HiInternalTempThreshold.kOid)) {
            return "HiInternalTempThreshold";
        } else if (anOid.equals(InternalTempWarningThreshold.kOid)) {
            return "InternalTempWarningThreshold";
        } else if (anOid.equals(ContactPerson.kOid)) {
            return "ContactPerson";
        } else if (anOid.equals(Location.kOid)) {
            // This storage key differs from the OID's name.
            return "ContactLocation";
        }
        return null;
    }

    private IUsageData usage(String aFqun) {
        if (theSlave == null) {
            return null;
        }
        // Any slave exception counts as no data, so the OID reads as unavailable instead of
        // failing.
        try {
            return theSlave.getData(aFqun);
        } catch (Exception e) {
            return null;
        }
    }

    private Double usageByXPath(String anXPath) {
        if (theSlave == null) {
            return null;
        }
        try {
            // Only the first FQUN the XPath yields is read.
            String[] fquns = theSlave.getFQUN(anXPath);
            IUsageData data = (fquns == null || fquns.length == 0) ? null : theSlave.getData(fquns[0]);
            return data == null ? null : data.toDouble();
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isIn(String aState) {
        // With no state machine every state check is false.
        return theAgentHsm != null && theAgentHsm.isIn(aState);
    }

    // ================================================================== UPS value changes (slave side)

    public ArrayList<String> getUsagesToBeMonitored() {
        // A new list on each call naming exactly the four usages dataUpdate handles.
        return new ArrayList<String>(Arrays.asList(kBatterySystemError, kPowerSystemError, kBatteryTemperature, kInputStatus));
    }

    public void setIsLynxDSP(boolean anIsLynxDSP) {
        theIsLynxDSP = anIsLynxDSP;
    }

    public void dataUpdate(String aDeviceId, String aUsage, Object aNewValue, Object anOldValue) {
        // Nothing thrown while handling an update reaches the slave; it is logged instead.
        try {
            if (kBatterySystemError.equals(aUsage)) {
                Long bf = asLong(aUsage, aNewValue);
                if (bf != null) {
                    // BatteryPresent is true when the disconnected bit is clear: a bitfield of
                    // 0x0020 gives false, and 0x0000 gives true.
                    notifyStateObjects(BatteryPresent.kOid, (bf & kBatteryDisconnectedMask) == 0);
                }
            } else if (kBatteryTemperature.equals(aUsage)) {
                // The temperature is read from the slave again instead of taken from aNewValue.
                IUsageData data = usage(aUsage);
                if (data != null) {
                    notifyStateObjects(InternalBatteryTemp.kOid, data.toFloat());
                }
            } else if (kPowerSystemError.equals(aUsage)) {
                Long bf = asLong(aUsage, aNewValue);
                if (bf != null) {
                    boolean overload = (bf & kOverloadMask) != 0;
                    // An event is raised on the first reading only when overloaded, and afterwards
                    // only on a change: null then false posts nothing, and false then true posts
                    // active.
                    if (theOverload == null ? overload : theOverload != overload) {
                        postEvent(UPSOverload.kOid, overload);
                    }
                    theOverload = overload;
                }
            } else if (kInputStatus.equals(aUsage)) {
                Long bf = asLong(aUsage, aNewValue);
                if (bf != null) {
                    // XOR marks the changed bits: old 0x20 and new 0x40 give 0x60, so trim is
                    // posted as enabled and boost as disabled, trim first.
                    long changed = bf ^ theInputStatus;
                    theInputStatus = bf;
                    if ((changed & 0x40L) != 0) {
                        postEvent(com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.SmartTrimEnabled.kOid, (bf & 0x40L) != 0);
                    }
                    if ((changed & 0x20L) != 0) {
                        postEvent(com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.SmartBoostEnabled.kOid, (bf & 0x20L) != 0);
                    }
                }
            }
        } catch (Exception e) {
            theLogger.error("dataUpdate({}) failed: {}", aUsage, e.toString());
        }
    }

    private Long asLong(String aUsage, Object aValue) {
        // A numeric new value is used directly; anything else causes the usage to be read from the
        // slave.
        if (aValue instanceof Number) {
            return ((Number) aValue).longValue();
        }
        IUsageData data = usage(aUsage);
        return data == null ? null : data.toLong();
    }

    /** Lets the state data objects follow a value and posts the events they answer with. */
    private void notifyStateObjects(ObjectId anOid, Object aValue) {
        for (IStateDataObject stateObject : theStateObjects) {
            Vector events = stateObject.dataChangeNotify(anOid, aValue);
            // Each element of the returned vector is posted as an Event, in the order the state
            // objects are listed.
            for (Object event : events) {
                postEvent((Event) event);
            }
        }
    }

    // ================================================================== agent state machine

    public void stateTransitionNotify(StateTransitionSignal aSignal) {
        switch (aSignal) {
            case INIT_TO_COMM_EST:
            case XXX_TO_COMM_EST:
                // The clear uses the OID that was raised, so a loss raised while on battery is
                // cleared as that same event; the SNMP lost trap is cleared with it.
                if (theWasCommLost) {
                    postEvent(theCommLostOid, false);
                    ((ISNMPManager) DataModelRegistry.getDataModel(ISNMPManager.class)).clearCommsLostTrap(thePermanentStorage);
                }
                theWasCommLost = false;
                // Established is posted on every entry into this state, including the first one
                // from init.
                postEvent(CommunicationEstablished.kOid, true);
                break;
            case XXX_TO_NO_COMM:
                theWasCommLost = true;
                // The variant is chosen by the battery state at the moment of loss and remembered
                // for the later clear.
                theCommLostOid = theIsOnBattery ? CommunicationLostWhileOnBattery.kOid : CommunicationLost.kOid;
                postEvent(theCommLostOid, true);
                ((ISNMPManager) DataModelRegistry.getDataModel(ISNMPManager.class)).sendCommsLostTrap();
                break;
            case XXX_TO_POWERFAIL:
                theIsOnBattery = true;
                // The timestamp resets on each power failure; leaving battery only clears the
                // flag, so TimeOnBattery reads 0 until the next failure.
                theOnBatterySince = System.currentTimeMillis();
                postEvent(OnBattery.kOid, true);
                break;
            case POWERFAIL_TO_ONLINE:
            case LOW_BATT_TO_ONLINE:
                theIsOnBattery = false;
                postEvent(OnBattery.kOid, false);
                break;
            case XXX_TO_LOW_BATT:
            case POWERFAIL_TO_LOW_BATT:
                postEvent(LowBattery.kOid, true);
                break;
            case LOW_BATT_TO_XXX:
                postEvent(LowBattery.kOid, false);
                break;
            case XXX_TO_BATT_DISCHARGED_MODE:
            case LOW_BATT_TO_BATT_DISCHARGED_MODE:
                postEvent(BatteryDischarged.kOid, true);
                break;
            case BATT_DISCHARGED_MODE_TO_XXX:
                postEvent(BatteryDischarged.kOid, false);
                break;
            case XXX_TO_BYPASS_FAILURE:
                postEvent(BypassFailure.kOid, true);
                break;
            case BYPASS_FAILURE_TO_XXX:
                postEvent(BypassFailure.kOid, false);
                break;
            case XXX_TO_HIGH_EFFICIENCY_MODE:
                postEvent(UPSOnlineHighEfficiency.kOid, true);
                break;
            case HIGH_EFFICIENCY_MODE_TO_XXX:
                postEvent(UPSOnlineHighEfficiency.kOid, false);
                break;
            default:
                // Other transitions post nothing.
                break;
        }
    }
}
