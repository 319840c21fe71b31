/*
 * Exposes shutdown settings as a data source component. get and set read and write the
 * power-failure condition through the IPCBESettings data model, and the scheduled shutdown list
 * through the IScheduledShutdownMonitor data model; both models are looked up in
 * DataModelRegistry. The settings model is fetched afresh on every call. The monitor is fetched on
 * first use by either get or set and then kept in a field. The component answers interface queries
 * by returning itself, and it declares AllComponentsStarted as its only consumed event once an
 * event producer registers it.
 */
package com.meldevo.m11.components.ShutdownBehavior;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.IScheduledShutdownMonitor;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.component.IComponent;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.arch.interfaces.Component;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;
import com.meldevo.m11.ds.events.internalEvents.application.AllComponentsStarted;
import com.meldevo.m11.ds.services.ShutdownBehavior.ScheduleShutdown;
import com.meldevo.m11.ds.services.ShutdownBehavior.ShutdownCommandFile;
import com.meldevo.m11.ds.services.ShutdownBehavior.ShutdownCondition;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ShutdownBehavior implements IM11Component, IComponent, IDataSource, IDataConsumer, IEventConsumer {

    private static final Logger theLogger = LogManager.getLogger(ShutdownBehavior.class);

    private static final String kComponentName = "ShutdownBehavior";

    /**
     * Built from the name constant; getComponentID returns this same instance on every call.
     */
    final static ComponentID kComponentID = new ComponentID(kComponentName);
    private static final String kComponentVersion = "1.0.0";
    /**
     * Set by registerEventProducer and cleared by unRegisterEventProducer. unRegisterEventProducer
     * dereferences it, so a producer must have been registered first.
     */
    private IEventProducer theEventProducer = null;
    /**
     * Filled from DataModelRegistry by the first get or set on ScheduleShutdown.kOid and reused by
     * every later call.
     */
    IScheduledShutdownMonitor scheduledSDMonitor = null;

    @Override
    public Object getInstanceOf(ObjectId id) throws InvalidObjectIdException {
        Object theInstance = null;
        // Accepts only the M11Component and Component ids, a narrower set than getInterface. Any
        // other id is logged and rejected with InvalidObjectIdException.
        if (id.equals(M11Component.kOid)) {
            theInstance = this;
        } else if (id.equals(Component.kOid)) {
            theInstance = this;
        } else {
            DEBUG.Log(kComponentName, "Invalid Instance");
            throw new InvalidObjectIdException();
        }

        return theInstance;
    }

    @Override
    public void init(IPermanentStorage storage) throws ComponentFailureException {

    }

    @Override
    public void start() throws ComponentFailureException {

    }

    @Override
    public void start(ITemporaryStorage temporaryStorage) throws ComponentFailureException {
        // The storage argument is ignored; delegating keeps both start variants identical.
        start();
    }

    @Override
    public void stop() {
        // The storage-taking variant of stop delegates here, so both variants log the same
        // message.
        M11Debug.log("stopped!");
    }

    @Override
    public void stop(ITemporaryStorage storage) {
        stop();
    }

    @Override
    public void suspend() {

    }

    @Override
    public void resume() {

    }

    @Override
    public Object getInterface(ObjectId id) throws InvalidObjectIdException {
        Object theInterface = null;

        // This class implements each of the five supported interfaces, so every accepted id
        // resolves to this object. Any other id throws.
        if (id.equals(M11Component.kOid)) {
            theInterface = this;
        } else if (id.equals(Component.kOid)) {
            theInterface = this;
        } else if (id.equals(DataSource.kOid)) {
            theInterface = this;
        } else if (id.equals(DataConsumer.kOid)) {
            theInterface = this;
        } else if (id.equals(EventConsumer.kOid)) {
            theInterface = this;
        } else
            throw new InvalidObjectIdException("Interface Not Supported");

        return theInterface;
    }

    @Override
    public String getComponentName() {
        return kComponentName;
    }

    @Override
    public ComponentID getComponentID() {
        return kComponentID;
    }

    @Override
    public String getComponentVersion() {
        return kComponentVersion;
    }

    @Override
    public GetResult get(ObjectId oid) throws InvalidObjectIdException, CommunicationException {
      GetResult theValue = new GetResult();

        // Each supported oid is handled by its own branch. The result is built from the matching
        // data model rather than from state held in this component.
        if (oid.equals(ShutdownCondition.kOid) == true) {
            String pfCondition = "";

            // When the registry has no settings model, the GetResult is marked as an error instead
            // of throwing. Callers must therefore check the result before reading its value.
            IPCBESettings ipsd = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
            if(ipsd == null) {
                theValue.setError();
            }
            else {
                pfCondition = ipsd.getPowerFailureConditionString();
                theValue.setValue(pfCondition);
            }
        } 
        else if (oid.equals(ScheduleShutdown.kOid) == true) 
        {
            // The assert checks the lookup only when the JVM runs with assertions enabled.
            if (scheduledSDMonitor == null) {
                scheduledSDMonitor = (IScheduledShutdownMonitor) DataModelRegistry.getDataModel(IScheduledShutdownMonitor.class);
                assert(scheduledSDMonitor != null);
            }
            
            ScheduleShutdown schedShutdown = scheduledSDMonitor.getScheduleShutdown();
            
            theValue.setValue(schedShutdown); // beware of synchronization issues.

        } else if (oid.equals(ShutdownCommandFile.kOid) == true) {
            // Not supported by this module.
            theLogger.error("WARNING - ShutdownCommandFile.kOid is not supported by this module!!");
            throw new InvalidObjectIdException();

        } else {
            // Any oid that is not one of the branches above is rejected.
            throw new InvalidObjectIdException();
        }

        return theValue;
    }

    @Override
    public GetResult get(ObjectId oid, Object v) throws InvalidObjectIdException, CommunicationException, InvalidValueException {
        // Parameterised reads are not offered for any oid; every call throws.
        throw new InvalidObjectIdException();
        
    }

    @Override
    public GetResult get(ObjectId oid, int index) throws InvalidObjectIdException, CommunicationException {
        // Indexed reads are likewise rejected for every oid.
        throw new InvalidObjectIdException();
        
    }

    @Override
    public SetResult set(ObjectId oid, Object newValue) throws InvalidValueException, InvalidObjectIdException, CommunicationException {
        SetResult theValue = new SetResult();

        if (oid.equals(ShutdownCondition.kOid)) {
            // The value must be exactly a String holding the condition's name. Any other type is
            // refused before the model is touched.
            if (newValue.getClass() != String.class) { 
                
                throw new InvalidValueException();
            }
            String pfCondition = (String) newValue;

            IPCBESettings ps = (IPCBESettings)DataModelRegistry.getDataModel(IPCBESettings.class);
            if(ps == null) {
                theValue.setSuccessful(false);
            }
            else {
                // getByName maps the name to a PowerFailureCondition, and the model's boolean
                // answer becomes the SetResult outcome. If the model is missing, the result is
                // unsuccessful and no exception is thrown.
                boolean status = ps.setPowerFailureCondition(IPCBESettings.PowerFailureCondition.getByName(pfCondition));
                
                theValue.setSuccessful(status);
            }

        } else if (oid.equals(ScheduleShutdown.kOid)) {
            // The exact-class comparison rejects subclasses of ScheduleShutdown as well as
            // unrelated types.
            if (newValue.getClass() != ScheduleShutdown.class) {
                throw new InvalidValueException();
            }

            ScheduleShutdown shutdownCommand = (ScheduleShutdown) newValue;
            theLogger.warn( "Received a new scheduled shutdown list." );
            
            if (scheduledSDMonitor == null) {
                scheduledSDMonitor = (IScheduledShutdownMonitor) DataModelRegistry.getDataModel(IScheduledShutdownMonitor.class);
                assert(scheduledSDMonitor != null);
            }
            
            // The reported success is whatever the monitor returns for the new list.
            boolean status = scheduledSDMonitor.setScheduleShutdown(shutdownCommand);
            
            theValue.setSuccessful(status);
        } else {
            throw new InvalidObjectIdException();
        }

        return theValue;
    }


    @Override
    public Enumeration getSupportedOids() {
        // Lists three oids in a fixed order: condition, schedule, then command file.
        Vector v = new Vector();

        v.addElement(ShutdownCondition.kOid); // This supports getting/setting the local power failure condition

        v.addElement(ScheduleShutdown.kOid);
        v.addElement(ShutdownCommandFile.kOid);

        return v.elements();
    }

    @Override
    public void setDataSource(IDataSource theDataSource) {

    }

    @Override
    public void registerEventProducer(IEventProducer theEventProducer) throws RegistrationException {
        // The producer is stored before registering, so that unRegisterEventProducer can later use
        // this stored reference. The argument passed to unRegisterEventProducer is ignored in
        // favour of this field.
        this.theEventProducer = theEventProducer;
        this.theEventProducer.registerEventConsumer(this);
    }

    @Override
    public void unRegisterEventProducer(IEventProducer theEventProducer) throws RegistrationException {
        this.theEventProducer.unRegisterEventConsumer(this);
        this.theEventProducer = null;

    }

    @Override
    public Enumeration getConsumedEvents() {
        Vector v = new Vector();
        // AllComponentsStarted is the only event type requested, so update receives only events of
        // this kind.
        v.add(AllComponentsStarted.kOid);
        return v.elements();
    }

    @Override
    public void update(Event theEvent) {
        if (theEvent.isActive()) {

        }
    }

}
