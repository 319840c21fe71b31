/*
 * Turns each MicroLink update blob from one serial device into a fresh public data cache and
 * passes it to the Protocol Translator client. When the comm state is 3 and the serial number is
 * unchanged, a new cache is copied from the previous one. Otherwise the device identity, the data
 * objects and the update list are rebuilt from the DOM first. Each data object in the update list
 * then writes into the cache. When comm is not established, the UPS model and serial in the agent
 * HSM are blanked and COMMS_LOST is fired. The cache reference is guarded by
 * theModelDataCacheLock, which processUpdate and getData share, while setData builds typed usage
 * data from a descriptor and writes it through the slave engine.
 */
package com.meldevo.components.MicrolinkSlave.protocols.microlink;

import com.meldevo.components.AgentHSM.AgentHsmSignal;
import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.components.MicrolinkSlave.Device.UsageDescriptorFactory;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkBinaryPointIntegerUsageData;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkBitFieldUsageData;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkEnumerationUsageData;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkStringUsageData;
import com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException;
import com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException;
import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolResourceLoader;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolTranslatorClient;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IStringDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.components.MicrolinkSlave.protocols.microlink.dataobjects.CommunicationStateDO;
import com.meldevo.components.MicrolinkSlave.protocols.microlink.dataobjects.MicroLinkDataObject;
import com.meldevo.components.MicrolinkSlave.stubs.ObjectId;
import com.meldevo.lib.microlink.Usage;
import com.meldevo.lib.microlink.interfaces.IMicrolinkUpdate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  MicroLinkSlaveMonitorClient (MLS Monitor Client) is responsible for parsing and maintaining the 
 *  MicroLink data from a single configured Microlink device (DSP - Digital Serial Port). It maintains
 *  an internal data structure (MicroLinkDOM), and updates a public cache (MicroLinkUpdatablePublicDataCache)
 *  when data changes.
*/
public class MicroLinkSlaveMonitorClient extends MicroLinkSlaveClient {
    private static final Logger theLogger = LogManager.getLogger(MicroLinkSlaveMonitorClient.class);
    
    /**
     *  Returned by setValue: the monitor client cannot write values.
     */
    public static final int kNoDevice = -11;
    
    /**
     * Interface used to communicate to the Protocol Translator.
     */
    private IProtocolTranslatorClient thePTClient;

    /**
     * FQUN-to-data-object map, replaced only on a rebuild and assigned only after every data
     * object has been reset into it.
     */
    private Map<String, IMicroLinkDataObject> theFqunDataObjectMap;
    /**
     * Rebuilt on each identity change: slot 0 holds the communication-state object, and slots 1..n
     * hold one data object per usage FQUN reported by the DOM.
     */
    private IMicroLinkDataObject[] theDataObjectList;

    /**
     *  Cache holding the data last received from the device; handed to the Protocol Translator on each update.
     */
    private MicroLinkUpdatablePublicDataCache theModelDataCache = null;

	
    /**
     *  Lock to protect the theModelDataCache from simultaneous updates.
     */
    private Object theModelDataCacheLock = new Object();		

    /**
     *  Device Identity.
     */
    private MicroLinkDeviceIdentity theDeviceIdentity = null;

    /**
     * Data objects updated on every established-comm blob. It starts empty, so an update before
     * the first rebuild updates nothing; after a rebuild it holds the values of the FQUN map.
     */
    private List<IMicroLinkDataObject> theUpdateList;

    /**
     *  The MicroLink XML DOM internal database for a single connected UPS.
     */
    private MicroLinkDOM theMicroLinkDOM;
    
    /**
     * The list object is handed by reference to each cache copied from a previous one, so
     * listeners added to it later are seen by those caches.
     */
    private CopyOnWriteArrayList<IDataUpdateListener> theDataUpdateListeners = new CopyOnWriteArrayList<IDataUpdateListener>();

    /**
     * May be null; every use below checks for null first.
     */
    private IAgentHsm theAgentHsm;
    
    /**
     * Constructor.
     */
    public MicroLinkSlaveMonitorClient(long id, Object lock, MicroLinkSlaveClient.IMicroLinkSlaveClientRunner runner, IProtocolTranslatorClient thePTClient, Map<String, Serializable> aConfigMetaData, ICommParameters aCommParams, MicroLinkDeviceIdentity theDeviceIdentity, IProtocolResourceLoader aResourceLoader, IAgentHsm theAgentHsm) {
        // Runs before the null check, so the update list exists even when the DOM is never built.
        super(id, lock, runner, aCommParams, aResourceLoader);
        theUpdateList = new ArrayList<IMicroLinkDataObject>();
        // Without config metadata the DOM, the PT client, the identity and the HSM all stay null,
        // and startProcessing then refuses to start.
        if(null == aConfigMetaData) {
            theLogger.debug("Exception retrieving 'MasterDictionary' from Config file. Skipping DOM creation!!.");
            return;
        }
        // The descriptor factory goes into the inherited interpreter field and is the same
        // instance the DOM is built on.
        theXmlInterpreter = new UsageDescriptorFactory(aConfigMetaData);
        theMicroLinkDOM = new MicroLinkDOM(theXmlInterpreter);
        this.thePTClient = thePTClient;
        this.theDeviceIdentity = theDeviceIdentity;                
        this.theAgentHsm = theAgentHsm;
    }

    @Override
    public void startProcessing() {
        // A missing DOM means the constructor returned early, so processing is never started for
        // such a client.
        if(null!= theMicroLinkDOM) {
            super.startProcessing();
        }
        else {
            theLogger.error("startProcessing() - DOM was not created -> NOT starting MicroLink processing.");
        }
    }
    
    @Override
    public void sendShutdownStartedSignal() {
        super.sendShutdownStartedSignal();
    }
	
    /**
     * Not supported by the monitor client; always returns kNoDevice.
     */
    public int setValue(ObjectId anObjectId, Object aNewValue) {
        return kNoDevice;
    }

    public MicroLinkDeviceIdentity getDeviceIdentity() {
        return theDeviceIdentity;
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.protocols.microlink.MicroLinkSlaveClient#processUpdate(com.meldevo.lib.microlink.interfaces.IMicrolinkUpdate)
     */
    @Override
    protected void processUpdate(IMicrolinkUpdate anUpdate) {
        // Blobs that arrive while the client is inactive, and null blobs, are dropped without
        // touching any state.
        if(theActiveFlag && null != anUpdate) {                 
            theLogger.trace("got whole blob");
            boolean aCommEstablished;
            int aDeviceIdentityChangedFlags;
            // The lock is held for the whole update, including the hand-off to the PT client, so
            // getData blocks until a blob is fully applied.
            synchronized(theModelDataCacheLock) {
                // Comm state 3 means communication is established.
                aCommEstablished = anUpdate.getCommState() == 3;
                // Compare the serial#/model name combination to see if we've got a potentially new UPS.
                aDeviceIdentityChangedFlags = changedIdentity(anUpdate, aCommEstablished);
                if(aCommEstablished) {
                    // Same serial number and an existing cache: the copy keeps allowed values,
                    // access masks, formatters and series info, starts with no values, and treats
                    // the previous cache's values as the old values for change notification.
                    if(aDeviceIdentityChangedFlags       == MicroLinkUpdatablePublicDataCache.kNoIdentityChanged
                        &&                  theModelDataCache       != null) {
                        theModelDataCache = new MicroLinkUpdatablePublicDataCache(theModelDataCache, theDataUpdateListeners);                        
                    }
                    else {
                        // Reached on an identity change, or when no cache exists yet. For example,
                        // the first established blob with serial "A" and no current identity sets
                        // kUpsIdentityChanged and lands here.
                        theDeviceIdentity = new MicroLinkDeviceIdentity(theCommParameters, anUpdate.getSerialNumber(), anUpdate.getModelName());
                        theLogger.info("UPS detected: model " + anUpdate.getModelName() + ", serial number " + anUpdate.getSerialNumber());
                        if(null!= theAgentHsm) {
                            theAgentHsm.setUPSModelName(anUpdate.getModelName());
                            theAgentHsm.setUPSSerialNumber(anUpdate.getSerialNumber());
                        }
                        // This constructor takes no listener list, so this cache never notifies
                        // listeners; notifications resume when the next blob copies it.
                        theModelDataCache = new MicroLinkUpdatablePublicDataCache(theDeviceIdentity, aDeviceIdentityChangedFlags);
                        Map<String, IMicroLinkDataObject> aFqun2DataObjMap = new HashMap<String, IMicroLinkDataObject>();
                        // The identity, the HSM and the cache have already been replaced at this
                        // point; returning here skips the rebuild and the PT update for this blob.
                        if(null == theMicroLinkDOM) {
                            theLogger.debug("MicroLinkSlaveMonitorClient.processUpdate - MicroLinkDOM == null!!");
                            return;
                        }
                        // The DOM must be populated from this blob before its FQUN list is read.
                        theMicroLinkDOM.populate(anUpdate);
                        String[] gUsageList = theMicroLinkDOM.getAllUsageFQUNs();
                        // One extra slot for the communication-state object: three usages give an
                        // array of four. It uses the first usage's descriptor, or null when the
                        // DOM lists no usages.
                        theDataObjectList = new IMicroLinkDataObject[gUsageList.length + 1];
                        theDataObjectList[0] = new CommunicationStateDO(false, gUsageList.length > 0 ? theMicroLinkDOM.getUsageDescriptor(gUsageList[0]) : null);
                        for(int i=1;i<theDataObjectList.length;++i) {
                            theDataObjectList[i] = new MicroLinkDataObject(gUsageList[i-1], false, theMicroLinkDOM.getUsageDescriptor(gUsageList[i-1]));
                        }
                                                
                        for(int i=0; i<theDataObjectList.length;++i) {
                            // Every object is reset against the same fresh map and the new cache;
                            // the update list below is built from whatever ends up in that map.
                            theDataObjectList[i].reset(aFqun2DataObjMap, aCommEstablished, anUpdate, theModelDataCache);
                        }
                        theFqunDataObjectMap = aFqun2DataObjMap;
                        theUpdateList = new ArrayList<IMicroLinkDataObject>(theFqunDataObjectMap.values());
                        // These three values are stored on the cache so that the copy constructor
                        // carries them into every later cache until the next rebuild.
                        theModelDataCache.setIsLynxDSP(theMicroLinkDOM.getIsLynxDSP());
                        theModelDataCache.setMicrolinkSeriesID(theMicroLinkDOM.getMicrolinkSeriesID());
                        theModelDataCache.setMicrolinkSeriesDataVersion(theMicroLinkDOM.getMicrolinkSeriesDataVersion());
                    }                                
                    // Runs for both branches, filling the new cache's values; null entries are
                    // skipped.
                    Iterator<IMicroLinkDataObject> anIter = theUpdateList.iterator();
                    while(anIter.hasNext()) {
                        IMicroLinkDataObject aDO = anIter.next();
                        if (aDO != null) {
                            aDO.update(anUpdate, theModelDataCache);
                        }
                    }
                    // Checked under the inherited comm-state mutex, so a cache is only sent while
                    // this client is active and the runner still accepts its execution counter.
                    synchronized(theCommStateTaskMutex) {
                        if(theActiveFlag && theRunner.shouldIRun(theAssociatedExecutionCounter)) {
                            thePTClient.updateData(theModelDataCache);
                        }
                        else {
                            if(theLogger.isDebugEnabled()) {
                                theLogger.debug(theAssociatedExecutionCounter+":Not sending model update because I am stopped.");
                            }
                        }
                    }	
                }
                else {
                    // Comms lost: the device identity and the cache are left as they were, so a
                    // later established blob with the same serial number copies the existing cache
                    // instead of rebuilding.
                    if(null!= theAgentHsm) {
                        theAgentHsm.setUPSModelName("");
                        theAgentHsm.setUPSSerialNumber("");
                        theAgentHsm.fireHsmEvent(AgentHsmSignal.COMMS_LOST);
                    }  
                }
            } // Release lock around theModelDataCacheLock
        } // end if not null anUpdate.
    } // end method.
	
    /**
     * Compare the serial#/model name combination to see if we've got a potentially new UPS.
     * Returns the identity change flags.
     */
    private int changedIdentity(IMicrolinkUpdate anUpdate, boolean aCommEstablished) {
        // Only the serial number is compared, never the model name. Without comm, a change is
        // reported only when there is no identity yet. With comm, current "A" and new "B" is a
        // change, current "A" and new null is a change, and no current serial with new null is
        // not.
        int aChangesFlag = MicroLinkUpdatablePublicDataCache.kNoIdentityChanged;
        boolean anIdentityChangeFlag;
        if(!aCommEstablished) {
            if(theDeviceIdentity == null) {
                if(theLogger.isDebugEnabled()) {
                    theLogger.debug(theAssociatedExecutionCounter+":Comm Not Established - full identity change");
                }
                aChangesFlag |= MicroLinkUpdatablePublicDataCache.kUpsIdentityChanged;
            }
            else {
                if(theLogger.isDebugEnabled()) {
                    theLogger.debug(theAssociatedExecutionCounter+":Comm Lost - no identity changed");
                }
            }
        }
        else {
            // Compare the serial number only.
            String aNewUPSSerialNumber = anUpdate.getSerialNumber();
            // Stays null when there is no identity or the identity reports no UPS present, so only
            // a non-null new serial counts as a change.
            String aCurrentUPSSerialNumber=null;
            if(theDeviceIdentity == null) {
                anIdentityChangeFlag = (aNewUPSSerialNumber != null);
                if(theLogger.isDebugEnabled()) {
                    theLogger.debug(theAssociatedExecutionCounter+":Comm Established - No current device identity");
                }
            }
            else {
                if(theDeviceIdentity.isUPSPresent()) {
                    aCurrentUPSSerialNumber = theDeviceIdentity.getUPSSerialNumber();
                }                    
                else {
                    if(theLogger.isDebugEnabled()) {
                        theLogger.debug(theAssociatedExecutionCounter+":Comm Established - No current UPS present");
                    }
                }
                if(aCurrentUPSSerialNumber ==null) {
                    anIdentityChangeFlag = aNewUPSSerialNumber != null;
                }
                else {
                    // equals returns false for a null new serial, so losing the serial while
                    // connected counts as an identity change.
                    anIdentityChangeFlag = !aCurrentUPSSerialNumber.equals(aNewUPSSerialNumber);
                }                    
                if(anIdentityChangeFlag && theLogger.isDebugEnabled()) {
                    theLogger.debug(theAssociatedExecutionCounter+":Comm Established - Current UPS SN="+aCurrentUPSSerialNumber+"  New UPS SN="+aNewUPSSerialNumber);
                }
            }          
            if(anIdentityChangeFlag) {
                aChangesFlag |= MicroLinkUpdatablePublicDataCache.kUpsIdentityChanged;
                if(theLogger.isDebugEnabled()) {
                    theLogger.debug(theAssociatedExecutionCounter+":Comm Established - UPS identity changed");
                }
            }
        }
		
        return aChangesFlag;
    }	
	
    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.protocols.microlink.MicroLinkSlaveClient#init()
     */
    @Override
    protected void init() {		
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.protocols.microlink.MicroLinkSlaveClient#term()
     */
    @Override
    protected void term() {
    }
	
    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.protocols.microlink.MicroLinkSlaveClient#getThreadName()
     */
    @Override
    protected String getThreadName() {
        // The execution counter in the name tells apart the threads of successive runs.
        return "MicroLinkSlaveMonitorClient #"+theAssociatedExecutionCounter;
    }	
	
    /**
     * Returns the FQUN entry from the dictionary.
     * 
     * @param aFqun The given FQUN to be looked up a string representation of.
     * @return The respective MicroLink usage in the database.
     */
    public String[] getFQUN(String aFqun) {
        // Returns an empty array, not null, when the DOM is missing or the FQUN is null.
        String[] aFqunArray = new String[0];
        if(null!=theMicroLinkDOM && null!=aFqun) {
            aFqunArray = theMicroLinkDOM.getFQUN(aFqun);
        }            
        return aFqunArray;
    }
	
    /**
     * This method determines which IUsageDescriptor object to retrieve from the DOM's database.
     * 
     * @param aFQUN The given FQUN to look up in the dictionary.
     * @return The respective IUsageDescriptor extrapolated from the respective MicroLink usage.
     */
    public IUsageDescriptor getUsageDescriptor(String aFQUN) {
        // Null when the DOM is missing, when the FQUN is null, or when the DOM has no descriptor
        // for it; setData relies on this null.
        IUsageDescriptor aDescriptor = null;
        if(null!=theMicroLinkDOM && null!=aFQUN) {
            aDescriptor = theMicroLinkDOM.getUsageDescriptor(aFQUN);
        }            
        return aDescriptor;
    }
	
    /**
     * This method returns the data that is associated with the specified FQUN.
     * 
     * @param aFqun The given FQUN to return the data of.
     * @return Usage data from the model data cache.
     */
    public IUsageData getData(String aFqun) {
        // Reads under the same lock that processUpdate holds, so it sees either the old cache or
        // the fully updated one; it returns null before the first established blob.
        IUsageData aData = null;
        synchronized(theModelDataCacheLock) {
            if(null!=theModelDataCache) {
                if(null!=aFqun) {
                    aData = theModelDataCache.getValue(aFqun);
                }                    
            }
        }
		
        return aData;
    }

    /**
     * Checks run in order: null arguments, missing descriptor, missing Usage. Each failure throws
     * InvalidValueException before anything is written.
     */
    public void setData(String aFqun, Object aValue) throws MicroLinkWriteException, InvalidValueException {                    	                
    	if(null==aFqun || null==aValue) {
            if(theLogger.isDebugEnabled()) {
                theLogger.debug("null passed in");
            }
            final String errMess = "MicroLinkSlaveMonitorClient.setData() - null passed in"; 
            throw new InvalidValueException(errMess);
    	}
        // getUsageDescriptor returns null when the DOM is missing, so the DOM is only used below
        // when it exists.
        IUsageDescriptor aDescriptor = getUsageDescriptor(aFqun);
        if (null == aDescriptor) {
            if (theLogger.isDebugEnabled()) {
                theLogger.debug("No IUsageDescriptor found for fqun: " + aFqun);
            }
            final String errMess = "MicroLinkSlaveMonitorClient.setData() - getUsageDescriptor(" + aFqun + ") returned null";
            throw new InvalidValueException(errMess);
        }
        Usage aUsage = theMicroLinkDOM.getUsage(aFqun);
        if (null == aUsage) {
            if (theLogger.isDebugEnabled()) {
                theLogger.debug("No Usage found for fqun: " + aFqun);
            }
            final String errMess = "MicroLinkSlaveMonitorClient.setData() - No Usage found for fqun: " + aFqun;
            throw new InvalidValueException(errMess);
        }
        IUsageData anUsageData = null;
        // The descriptor's kind picks the usage-data class that converts the value. A descriptor
        // of none of these four kinds leaves anUsageData null, and the method then returns with no
        // write and no exception.
        if (aDescriptor instanceof IBinaryPointIntegerDescriptor) {
            anUsageData = new MicroLinkBinaryPointIntegerUsageData(aValue, (IBinaryPointIntegerDescriptor) aDescriptor);
        }
        else if (aDescriptor instanceof IEnumerationDescriptor) {
            anUsageData = new MicroLinkEnumerationUsageData(aValue, (IEnumerationDescriptor) aDescriptor);
        }
        else if (aDescriptor instanceof IBitFieldDescriptor) {
            anUsageData = new MicroLinkBitFieldUsageData(aValue, (IBitFieldDescriptor) aDescriptor);
        }
        else if (aDescriptor instanceof IStringDescriptor) {
            anUsageData = new MicroLinkStringUsageData(aValue, (IStringDescriptor) aDescriptor);
        }
        if (null != anUsageData) {
            // The write goes through the inherited slave engine and may throw
            // MicroLinkWriteException. The cache is not updated here; it only changes when a later
            // blob arrives.
            anUsageData.writeMicroLinkData(aUsage, theSlaveEngine);
        }        
    }                
    
    /**
     * Replaces the list reference, ignoring null. The current cache keeps the list it was given,
     * and only caches copied afterwards use the new one.
     */
    public void addDataUpdateListeners (CopyOnWriteArrayList<IDataUpdateListener> listeners) {
    		if(null != listeners){
    			theDataUpdateListeners = listeners;
    		}
    }
}
