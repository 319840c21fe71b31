/*
 * Acts as an application component that wires a DataSourceAdapter into the component lifecycle and
 * reacts to broadcast events. init must run first: it stores the permanent storage and creates the
 * synchronizer and adapter that start, stop, suspend, resume, update and the data getters all use.
 * When AllComponentsStarted arrives, update builds the object tree, applies defaults once per
 * storage (tracked by a Boolean flag), logs the product version, starts or cleans up SNMP
 * depending on the UPS type, and starts analytics. ShutdownInProgress becomes a BeginShutdown set
 * on the adapter, and the other consumed events are only logged. Outgoing events go to at most one
 * registered consumer.
 */
package com.meldevo.m11.components.picard;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.ISNMPManager;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.component.IComponent;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.m11component.M11ComponentSynchronizer;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.EventProducer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.LowBattery;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationEstablished;
import com.meldevo.m11.ds.events.internalEvents.application.AllComponentsStarted;
import com.meldevo.m11.ds.events.internalEvents.powerSource.SignalTypeChanged;
import com.meldevo.m11.ds.events.internalEvents.shutdown.OSShutdownStarted;
import com.meldevo.m11.ds.events.internalEvents.shutdown.ShutdownInProgress;
import com.meldevo.m11.ds.services.picard.BeginShutdown;
import com.meldevo.m11.ds.services.picard.StopComponent;
import com.meldevo.util.analytics.AnalyticsService;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is implementation of picard component for M11.
 */
public class PicardComponent implements IComponent, IM11Component, IEventConsumer, IEventProducer {
    
    private static final Logger theLogger = LogManager.getLogger(PicardComponent.class);

    private static final String kComponentName  = "PicardComponent";
    private static final String kComponentVersion   = "1.0.0";
    public static  final String kDebugGroupId = "Picard";
    /**
     * Permanent-storage entry name, under this component's ID, that records whether defaults were
     * applied. getDefaultsSetFlag reads it and setDefaultsSetFlag writes it.
     */
    public static final String kDefaultsSetFlag = "DefaultValuesSetFlag";


    private M11ComponentSynchronizer theSynchronizer;
    private IPermanentStorage  thePermanentStorage;
    private DataSourceAdapter  theDataSource;
    private AnalyticsService theAnalyticsService;
    /**
     * Filled by registerEventProducer: null is skipped, duplicates are kept, and removal drops
     * only the first matching entry.
     */
    private Vector   theEventProducers = new Vector();
    /**
     * Single target for throwEvent; registering another consumer replaces the previous one.
     */
    private IEventConsumer theEventConsumer;
    private String theModelName = null;

    private boolean theMeasureUpsAvailability=false;
    /**
     * Set by the first stop call, so later calls skip the shutdown steps and only log.
     */
    private boolean theQuitFlag;

    
    /**
     * Used by DefaultValueSetThread, which makes up to kRequestRetryCount sleeps of
     * kRequestTimeout milliseconds. It therefore waits at most 3 x 1000 = 3000 ms for the reset to
     * report done.
     */
    protected static final int kRequestTimeout = 1000;
    protected static final int kRequestRetryCount = 3;

    public PicardComponent(){
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
        
        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }

        if (M11Debug.Development) {
            M11Debug.log("Picard created");
        } 
    }

    /**
     * Only M11Component.kOid resolves, to this instance; any other ID throws.
     */
    public Object getInstanceOf(ObjectId oid) throws InvalidObjectIdException {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
    
        Object instance = null;

        if (oid.equals(M11Component.kOid)) {
            instance = (Object) this;
        } else {
            throw new InvalidObjectIdException();
        }

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
        return instance;
    }

    /**
     * Must be called before the lifecycle and data methods, since they dereference the
     * synchronizer and adapter created here.
     */
    public void init(IPermanentStorage storage) {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
        
        thePermanentStorage = storage;
    
        theSynchronizer = new M11ComponentSynchronizer();
        // One adapter is shared: getInterface hands it out for both DataSource and DataConsumer,
        // and stop, update and the defaults thread all issue their sets through it.
        theDataSource = new DataSourceAdapter(theSynchronizer,this,thePermanentStorage);
        
        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    }
    
    public void start() {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
        // resume also restores state 2, but only from state 3. stop sets 1 and suspend sets 3.
        theSynchronizer.setState(2);
        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    }

    /**
     * Ignores the temporary storage and delegates to start().
     */
    public void start(ITemporaryStorage storage) {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
        
        start();

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    }

    public void stop() {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
        
        // This guard makes the analytics stop and the StopComponent set happen once, even when
        // both stop overloads are called.
        if(!theQuitFlag)
        {
            theQuitFlag = true;

            // Analytics is created only on AllComponentsStarted, so it is still null if the
            // component stops before that event.
            if (theAnalyticsService != null) {
                theAnalyticsService.stop();
            }

            // Exceptions from the StopComponent set are swallowed so that the state change below
            // always runs.
            try {
                theDataSource.set(StopComponent.kOid, null);
            } catch (Exception e) { }

            theSynchronizer.setState(1);
        }
        M11Debug.log("stopped!");
        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    }

    public void stop(ITemporaryStorage storage) {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
        
        stop();

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    }

    public void suspend() {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
    
        theSynchronizer.setState(3);

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    
    }
    
    public void resume() {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
    
        // Only leaves state 3, the state set by suspend. Any other state, e.g. 1 after stop, is
        // left unchanged.
        if (theSynchronizer.getState() == 3) {
            theSynchronizer.setState(2);
        }

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    }

    /**
     * Uses separate ifs rather than else-if: the adapter serves DataSource and DataConsumer, this
     * object serves both event interfaces, and any other ID returns null rather than throwing.
     */
    public Object getInterface(ObjectId oid) throws InvalidObjectIdException {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
    
        Object obj = null;

        if (oid.equals(DataSource.kOid)) {
            obj =  (Object)(theDataSource);
        }

        if (oid.equals(DataConsumer.kOid)) {
            obj =  (Object)(theDataSource);
        }

        if (oid.equals(EventConsumer.kOid)) {
            obj =  (Object)(this);
        }
        
        if (oid.equals(EventProducer.kOid)) {
            obj =  (Object)(this);
        }
        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    
        return obj;
    }

    /** register the event consumer
     *  @param  consumer IEventConsumer
     *  @exception RegistrationException
     */
    public void registerEventConsumer(IEventConsumer consumer) throws RegistrationException {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
    
        theEventConsumer = consumer;

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    }

    /** unregister the event consumer
     *  @param consumer IEventConsumer
     *  @exception RegistrationException
     */
    public void unRegisterEventConsumer(IEventConsumer consumer) throws RegistrationException {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
    
        // Clears the consumer whatever argument is passed, even one that was never registered.
        theEventConsumer = null;

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    }

    public IPermanentStorage getPermanentStorage() {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
        
        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    
        return thePermanentStorage;
    }

    public ComponentID getComponentID() {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
        // Builds a new ComponentID on each call from the fixed name; this ID keys the defaults
        // flag in permanent storage.
        return new ComponentID(kComponentName);
    }

    public String getComponentName() {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
        return kComponentName;
    }

    public String getComponentVersion() {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
        
        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
        return kComponentVersion;
    }

    public void registerEventProducer(IEventProducer producer){
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
    
        if (producer!=null) {
            theEventProducers.addElement(producer);
        }
 
        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    }


    public void unRegisterEventProducer(IEventProducer producer) {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
            
        if (producer!=null) {
            theEventProducers.removeElement((Object)producer);    
        }

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    }

    public Enumeration getConsumedEvents() {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }

        // Builds a fresh list of the six event IDs on each call; update dispatches on exactly
        // these.
        Vector v = new Vector();

        v.addElement(AllComponentsStarted.kOid);
        v.addElement(CommunicationEstablished.kOid);
        v.addElement(OSShutdownStarted.kOid);
        v.addElement(ShutdownInProgress.kOid);
        v.addElement(LowBattery.kOid);
        v.addElement(SignalTypeChanged.kOid);

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
        
        return v.elements();
            
    }

    public void throwEvent(Event event) {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
        
        // Events are dropped without notice when no consumer is registered.
        if ( null != theEventConsumer) {
            theLogger.debug("about to send an event: " + event.getObjectId().toString());
            theEventConsumer.update(event);    
        }
        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    }


    /* event handling and processing can be encapsulated in a co-worker
    * 
    */
    public void update(Event event) {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
        // Null events, inactive events and events without an object ID are ignored before
        // dispatch.
        if ( null == event){
            return;
        }

        if (!event.isActive()) {
            return;
        }

        ObjectId oid = event.getObjectId();
        if (null == oid){
            return;
        }

        if (AllComponentsStarted.kOid.equals(oid)) {
            theLogger.info("AllComponentsStarted");

            //should build the M11Object from within the PicardComponent
            try {
                // A failure here is logged but does not stop the remaining start-up steps.
                theDataSource.buildObjectTree();
            } catch (Exception buildTreeException){
                theLogger.error("Error building object tree", buildTreeException);
            }
            // Runs after the tree-build attempt, whether or not that attempt succeeded.
            updateDefaults();

            try {
            	// Reads ProductVersion through the adapter and logs it at warn level. Any failure,
            	// including a null result, is ignored.
            	GetResult gRes = theDataSource.get(com.meldevo.m11.ds.services.picard.ProductVersion.kOid);
            	theLogger.warn((String)gRes.getValue());
            } catch (Exception e) {}

            ISNMPManager snmpMgr = (ISNMPManager)DataModelRegistry.getDataModel(ISNMPManager.class);
            IUPSCapabilities upscap = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
            // SNMP is handled only when both data models are registered. A Back-UPS gets its SNMP
            // ini entries removed, and any other unit starts the SNMP manager.
            if (null != snmpMgr && null != upscap) {
                if (upscap.isBackUPS())
                {
                    theLogger.info("Back-UPS detected, removing SNMP ini entries if exist");
                    snmpMgr.cleanINIEntries();
                }
                else{    
                    theLogger.info("Non Back-UPS, starting snmpManager");
                    snmpMgr.startSNMP();
                }
            }

            theLogger.info("update() - creating and starting AnalyticsService");
            // The service started here is the one stop() later stops.
            theAnalyticsService = AnalyticsService.getInstance();
            theAnalyticsService.start();
        }
        else if (CommunicationEstablished.kOid.equals(oid)) {
            theLogger.info("PicardComponent - CommunicationEstablished.kOid no longer handled");
        }
        else if (OSShutdownStarted.kOid.equals(oid)) {
            theLogger.info("PicardComponent - OSShutdownStarted.kOid no longer handled");
        }
        else if (ShutdownInProgress.kOid.equals(oid)) {
            theLogger.info("PicardComponent - ShutdownInProgress.kOid handled");
            // ShutdownInProgress is the only event besides AllComponentsStarted that triggers
            // work; the other branches only log.
            onShutdownInProgress(event);
        }
        else if (LowBattery.kOid.equals(oid)) {
            theLogger.info("PicardComponent - LowBattery.kOid no longer handled");
        }
        else if (SignalTypeChanged.kOid.equals(oid)) {
            theLogger.info("PicardComponent - SignalTypeChanged.kOid no longer handled");
        }

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    }

    private void onShutdownInProgress(Event event) {
        if(M11Debug.Invocations) {
            M11Debug.enter(this);
        }
  
        try {
            // The triggering event itself is passed as the value of the BeginShutdown set, and
            // exceptions are ignored.
            theDataSource.set(BeginShutdown.kOid, (Object)event);
        } catch ( Exception ex ) {
        }

        if(M11Debug.Invocations) {
            M11Debug.exit(this);
        }
    }
    
        /**
     * method is used to get a particular data value list needed by 
     * internal components to remote components. 
     * @param  oid components id  
     * @return data referred by the object id
     * @exception InvalidObjectIdException 
     * @exception CommunicationException 
     */
     public GetResult getDataBusData(ObjectId oid) 
        throws InvalidObjectIdException, CommunicationException 
    {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }

        GetResult res = null;

        // Delegates to the adapter's inner data source and returns null when the adapter has none.
        IDataSource dataSource = theDataSource.getDataSource();
        if ( null != dataSource) {
            res = dataSource.get(oid);
        }

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }

        return res; 
    }

    /**
     * Returns TRUE or FALSE only when the stored entry is a Boolean. A missing entry, a
     * non-Boolean value or a read exception all yield null, which updateDefaults treats like
     * FALSE.
     */
    public Boolean getDefaultsSetFlag(){
        theLogger.trace("getDefaultsSetFlag");

        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }

        // Reading defaults flag from permanent storage
        Boolean defaultSetFlag = null;
        try {
          Object pFlag = (Object) thePermanentStorage.readData(this.getComponentID(), kDefaultsSetFlag);
          if (pFlag instanceof Boolean) {
            defaultSetFlag = (Boolean)pFlag;
            }
        } catch (Exception eDF) {
          defaultSetFlag = null;
          if (M11Debug.Development) {
        	M11Debug.log("Error reading from permanent storage");
          }
        }
        if (M11Debug.Invocations) {
          M11Debug.exit(this);
        }
        theLogger.debug("getDefaultsSetFlag:"+defaultSetFlag);
        return defaultSetFlag;
    }

    /**
     * Returns false only when the write throws StorageEntryException; other exceptions propagate
     * to the caller.
     */
    public boolean setDefaultsSetFlag(Boolean flag) {
        if (M11Debug.Invocations) {
            M11Debug.enter(this);
        }
            
        // Writing defaults flag to permanent storage
        boolean returnBoolean = true;
        try {
                thePermanentStorage.writeData(this.getComponentID(), kDefaultsSetFlag, (Object)flag);
             } catch (StorageEntryException eDF) {
                if (M11Debug.Development) {
                            M11Debug.log("Error writing to permanent storage: " + eDF.toString());
                }
                returnBoolean = false;
        }

        if (M11Debug.Invocations) {
            M11Debug.exit(this);
        }
        return returnBoolean;
    }


    private void updateDefaults() {
    	theLogger.info("updateDefaults");
        if (M11Debug.Invocations) {
        	M11Debug.enter(this);
        }

        // Reading defaults flag from permanent storage
        Boolean defaultSetFlag = getDefaultsSetFlag();

        // Defaults are applied once per storage. On null or FALSE, the reset thread starts and
        // TRUE is written right away, without waiting for the thread's result. Example: the first
        // start reads null, starts the thread and stores TRUE; the next start reads TRUE and skips
        // this block.
        if(defaultSetFlag == null || defaultSetFlag.equals(Boolean.FALSE)) {
            DEBUG.Trace("Setting defaults");
            theLogger.info("Set application to defaults");
            (new DefaultValueSetThread(theDataSource)).start();
            setDefaultsSetFlag(Boolean.TRUE);
        }

        if (M11Debug.Invocations) {
        	M11Debug.exit(this);
        }
    }

    /**
     * Runs the ResetApplicationToDefaults set on its own thread so update returns without waiting.
     * Its theDataSource field holds the adapter passed in, not the outer field.
     */
    private class DefaultValueSetThread extends Thread {

        private IDataSource theDataSource;
                
        DefaultValueSetThread(IDataSource dataSource) {
            if (M11Debug.Invocations) {
                M11Debug.enter(this);
            }
                
            theDataSource = dataSource;
                
            if (M11Debug.Invocations) {
                M11Debug.exit(this);
            }
        }
            
        public void run() {
            if (M11Debug.Invocations) {
                M11Debug.enter(this);
            }
                
            // Wait until data source is ready
            while (theDataSource == null) {
                try {
                    sleep(1000);
                } catch (InterruptedException iEx) {
                }
            }
                
            if (theDataSource != null) {
                try {
                    // Polls by checking isDone, sleeping kRequestTimeout, and repeating at most
                    // kRequestRetryCount times. Example: if the request is done after 1.5 s, that
                    // takes two sleeps and retryCount ends at 2; if it is never done, there are
                    // three sleeps and then a failure log.
                    SetResult res = theDataSource.set(com.meldevo.m11.ds.services.picard.ResetApplicationToDefaults.kOid,null);
                    int retryCount = 0;
    
                    while ((res.isDone() == false) && (retryCount < kRequestRetryCount)) {
                        try {
                            sleep(kRequestTimeout);
                        } catch (InterruptedException iEx) {
                        }
                        retryCount++;
                    }
    
                    // An unfinished request and a finished but unsuccessful one log the same
                    // failure message, and nothing is retried afterwards.
                    if (res.isDone() == true) {
                        if (res.wasSuccessful() == false) {
                            if (M11Debug.Development) {
                                M11Debug.log("Setting defaults failed");
                            }
                        }
                    } else {
                        if (M11Debug.Development) {
                            M11Debug.log("Setting defaults failed");
                        }
                    }
    
                } catch (Exception ex) {
                    if (M11Debug.Development) {
                        M11Debug.log("[DefaultValueSetThread] " + ex.toString());
                    }
                }
    
            } else {
                if (M11Debug.Development) {
                    M11Debug.log("[DefaultValueSetThread] Invalid DataSource");
                }
            }
    
            if (M11Debug.Invocations) {
                M11Debug.exit(this);
            }
        }
    }
}
