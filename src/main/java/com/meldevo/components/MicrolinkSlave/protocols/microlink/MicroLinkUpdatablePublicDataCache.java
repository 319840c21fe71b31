/*
 * Holds the MicroLink values of one update blob, keyed by FQUN, along with access masks, allowed
 * values, formatters, comm state and series info. Presence, serial, model and UID queries are
 * delegated to the device identity. A cache is built either fresh after an identity change, with
 * empty maps and the UPS-changed flag taken from the flags, or as a copy of the previous cache,
 * which carries the metadata forward and uses the previous value map as its old values. setValue
 * stores a value and calls every listener that monitors that FQUN, passing the new and old value.
 * ObjectId lookups turn the id into a key with String.valueOf and use it as an FQUN.
 */
package com.meldevo.components.MicrolinkSlave.protocols.microlink;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkBinaryPointIntegerUsageData;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkBitFieldUsageData;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkEnumerationUsageData;
import com.meldevo.components.MicrolinkSlave.Interfaces.IAllowedValues;
import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.Interfaces.IDeviceIdentity;
import com.meldevo.components.MicrolinkSlave.Interfaces.IFormatter;
import com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache;
import com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache;
import com.meldevo.components.MicrolinkSlave.Interfaces.IReasonStateValue;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;
import com.meldevo.components.MicrolinkSlave.protocols.microlink.dataobjects.CommunicationStateDO;
import com.meldevo.components.MicrolinkSlave.stubs.ObjectId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Data Cache that is exposed to external consumers of MicroLink data.
 * It is filled by the MicroLink slave monitor client, and notifies the registered
 * data update listeners when a monitored value is set.
 */
public class MicroLinkUpdatablePublicDataCache implements IPublicDataCache, IMicroLinkUpdatablePublicDataCache {
    private static final Logger theLogger = LogManager.getLogger(MicroLinkUpdatablePublicDataCache.class);
    
    /**
     * Bit flags passed to the first constructor; only bit 0 (kUpsIdentityChanged) is tested.
     */
    public static final int kNoIdentityChanged   = 0x0000;
    public static final int kUpsIdentityChanged  = 0x0001;
    private IDeviceIdentity theDeviceIdentity;
    /**
     * Filled by setValue during one blob; empty after either constructor.
     */
    private Map<String, IUsageData> theDataValues = new HashMap<String, IUsageData>();
    /**
     * Empty after the fresh constructor, so that cache never notifies. After the copy constructor
     * it is the previous cache's live value map.
     */
    private Map<String, IUsageData> theOldDataValues = new HashMap<String, IUsageData>();
    /**
     * Raw map read with a cast to IAllowedValues; its entries are copied into each following
     * cache.
     */
    private Map theAllowedDataValues = new HashMap(); // HashMap<String, IAllowedValues>
    private Map<String, Integer> theDataAccessValues = new HashMap<String, Integer>();
    /**
     * Raw map read with a cast to IFormatter; its entries are copied forward like the allowed
     * values.
     */
    private Map theDataFormatterValues = new HashMap();
    /**
     * Only the fresh constructor can set this, so only the first cache after an identity change
     * reports the UPS as changed.
     */
    private boolean theUPSChangedFlag = false;
    /**
     * Stays the unknown reason-state until a data object sets it.
     */
    private IReasonStateValue theCommStateValue = CommunicationStateDO.kUnknownReasonStateValue;

    //Lynx
    private boolean theIsLynxDSP = false;
    // Used with the theIsLynxDSP flag to identify lynx series.
    private int theMicrolinkSeriesID = 0;
    // Used with the theIsLynxDSP flag to identify data versions of lynx series.
    private int theMicrolinkSeriesDataVersion = 0;

    /**
     * The fresh constructor keeps this empty default list; the copy constructor replaces it with
     * the shared list.
     */
    private CopyOnWriteArrayList<IDataUpdateListener> theDataUpdateListeners = new CopyOnWriteArrayList<IDataUpdateListener>();
    
    /**
     * Built lazily on the first setValue as the deduplicated union of the FQUNs all listeners
     * monitor, and never rebuilt. A listener added afterwards is only notified for FQUNs already
     * in the union.
     */
    private ArrayList<String> theNotifiableFQUNList;

    public MicroLinkUpdatablePublicDataCache(IDeviceIdentity aDeviceIdentity, int identityChanges) {
        theDeviceIdentity = aDeviceIdentity;
        // Example: a flags value of 1 gives true, 0 gives false.
        theUPSChangedFlag = ((identityChanges & kUpsIdentityChanged) == kUpsIdentityChanged);
    }
	
    public MicroLinkUpdatablePublicDataCache(MicroLinkUpdatablePublicDataCache anUsePrevious, CopyOnWriteArrayList<IDataUpdateListener> listeners) {
        // The listener list is shared by reference, not copied.
        theDataUpdateListeners = listeners;    	
        theDeviceIdentity = anUsePrevious.theDeviceIdentity;
        // putAll copies the map entries; the value objects themselves are shared with the previous
        // cache.
        theAllowedDataValues.putAll(anUsePrevious.theAllowedDataValues);
        theDataAccessValues.putAll(anUsePrevious.theDataAccessValues);
        theDataFormatterValues.putAll(anUsePrevious.theDataFormatterValues);
        theIsLynxDSP = anUsePrevious.isLynxDSP();
        theMicrolinkSeriesID = anUsePrevious.getMicrolinkSeriesID();
        theMicrolinkSeriesDataVersion = anUsePrevious.getMicrolinkSeriesDataVersion();
        // Note addresses are the same!
        // The previous cache's values serve as the old values for change notification.
        theOldDataValues = anUsePrevious.theDataValues;
    }		
    
    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#getDeviceIdentity()
     */
    @Override
    public IDeviceIdentity getDeviceIdentity() {
        return theDeviceIdentity;
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#isUPSChanged()
     */
    @Override
    public boolean isUPSChanged() {
        return theUPSChangedFlag;
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#isEMUPSChanged()
     */
    @Override
    public boolean isEMUPSChanged() {
        return false;
    }
	
    @Override
    public boolean isEMUPSSubDeviceChanged() {
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#getValue(com.meldevo.components.MicrolinkSlave.stubs.ObjectId)
     */
    @Override
    public Object getValue(ObjectId id) {
        // String.valueOf turns a null id into the key "null".
        return theDataValues.get(String.valueOf(id));
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#getAllowedValues(com.meldevo.components.MicrolinkSlave.stubs.ObjectId)
     */
    @Override
    public IAllowedValues getAllowedValues(ObjectId anObjectId) {
        return (IAllowedValues) theAllowedDataValues.get(String.valueOf(anObjectId));
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#getAccessMask(com.meldevo.components.MicrolinkSlave.stubs.ObjectId)
     */
    @Override
    public Integer getAccessMask(ObjectId anObjectId) {
        return theDataAccessValues.get(String.valueOf(anObjectId));
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#getValueFormatter(com.meldevo.components.MicrolinkSlave.stubs.ObjectId)
     */
    @Override
    public IFormatter getValueFormatter(ObjectId anObjectId) {
        return (IFormatter) theDataFormatterValues.get(String.valueOf(anObjectId));
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#isUPSPresent()
     */
    @Override
    public boolean isUPSPresent() {
        // Presence, identity and comm-parameter queries delegate to the identity given at
        // construction.
        return theDeviceIdentity.isUPSPresent();
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#isEMUPSPresent()
     */
    @Override
    public boolean isEMUPSPresent() {
        return theDeviceIdentity.isEMUPSPresent();
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#isDevicePresent(com.meldevo.components.MicrolinkSlave.stubs.ObjectId)
     */
    @Override
    public boolean isDevicePresent(ObjectId aDevice) {
        return theDeviceIdentity.isDevicePresent(aDevice);
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#getCommParameters()
     */
    @Override
    public ICommParameters getCommParameters() {
        return theDeviceIdentity.getCommParameters();
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#getUPSSerialNumber()
     */
    @Override
    public String getUPSSerialNumber() {
        return theDeviceIdentity.getUPSSerialNumber();
    }
	
    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#getUPSModelName()
     */
    @Override
    public String getUPSModelName() {
        return theDeviceIdentity.getUPSModelName();
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#isValueSupported(com.meldevo.components.MicrolinkSlave.stubs.ObjectId)
     */
    @Override
    public boolean isValueSupported(ObjectId anObjectId) {
        return theDeviceIdentity.isValueSupported(anObjectId);
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#getUPSIdentityUID()
     */
    @Override
    public long getUPSIdentityUID() {
        return theDeviceIdentity.getUPSIdentityUID();
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#getEMUPSIdentityUID()
     */
    @Override
    public long getEMUPSIdentityUID() {
        return theDeviceIdentity.getEMUPSIdentityUID();
    }
	
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        String aString;
        // The only accessor here that tolerates a null identity.
        if(null!=theDeviceIdentity) {
            aString = theDeviceIdentity.toString();
        }
        else {
            aString = "no MicroLinkDeviceIdentity";
        }
        return aString;
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache#setAccessMask(java.lang.String, java.lang.Integer)
     */
    @Override
    public void setAccessMask(String aFqun, Integer  anAccessMask) {
        // Overwrites any mask already stored for the FQUN, including one carried over from the
        // previous cache.
        theDataAccessValues.put(aFqun, anAccessMask );	
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache#setValue(java.lang.String, com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData)
     */
    @Override
    public void setValue(String aFqun, IUsageData anUsageData) {
        theLogger.trace("fqun: " + aFqun + ", aNewValue: " + anUsageData);
        // Stored before and regardless of notification, so a failing listener never loses the
        // value.
        theDataValues.put(aFqun, anUsageData);
        // Data update listener notification:
        if (null != theDataUpdateListeners) {
            // The union is computed once per cache; duplicates across listeners are skipped.
            if (null == theNotifiableFQUNList) {
                theNotifiableFQUNList = new ArrayList<String>();
                Iterator<IDataUpdateListener> aIterator = theDataUpdateListeners.iterator();
                while (aIterator.hasNext()) {
                    List<String> aList = aIterator.next().getUsagesToBeMonitored();
                    for (String aString : aList) {
                        if (!theNotifiableFQUNList.contains(aString)) {
                            theNotifiableFQUNList.add(aString);
                        }
                    }
                }
            }
            // A FQUN with no old value, such as a usage first seen in this blob, never triggers a
            // notification.
            if (null != theOldDataValues) {
                if (null != theNotifiableFQUNList) {
                    if (theNotifiableFQUNList.contains(aFqun)) {
                        IUsageData aOldData = theOldDataValues.get(aFqun);
                        if (null != aOldData && null != anUsageData) {
                        	// Values are passed as strings by default, but as longs for the
                        	// bit-field, binary-point-integer and enumeration types. Listeners are
                        	// called on every setValue of a monitored FQUN, whether or not the
                        	// value changed.
                        	Object aOldValue = aOldData.toString();
                        	Object aNewValue = anUsageData.toString();
                            if (anUsageData instanceof MicroLinkBitFieldUsageData
                            		|| anUsageData instanceof MicroLinkBinaryPointIntegerUsageData
                            		|| anUsageData instanceof MicroLinkEnumerationUsageData) {
                            	aOldValue = aOldData.toLong();
                            	aNewValue = anUsageData.toLong(); 
                            }
                            // See what client(s) need to be notified and call them.
                            for (IDataUpdateListener aListener : theDataUpdateListeners) {
                                // Each listener gets only the FQUNs in its own monitored list.
                                if (aListener.getUsagesToBeMonitored().contains(aFqun)) {
                                    try {
                                        // The FQUN is passed as both of the first two arguments.
                                        aListener.dataUpdate(aFqun, aFqun, aNewValue, aOldValue);
                                    }
                                    catch (Exception e) {
                                        theLogger.error(String.format("notify DataUpdateListener(%s) failed when notifying listener: %s, Exception: %s", aFqun, aListener.getClass().getName(), e));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Leave the old data alone!
    }
	
    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache#getAccessMask(java.lang.String)
     */
    @Override
    public Integer getAccessMask(String aFqun) {    	
        return theDataAccessValues.get(aFqun);
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache#getValue(java.lang.String)
     */
    @Override
    public IUsageData getValue(String aFqun) {    	
        // Null for any FQUN not yet set in this cache; values from the previous cache are not
        // visible here.
        return theDataValues.get(aFqun);
    }
	
    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache#setCommStateValue(com.meldevo.components.MicrolinkSlave.Interfaces.IReasonStateValue)
     */
    @Override
    public void setCommStateValue(IReasonStateValue theCommStateValue) {
        // The parameter shadows the field, hence the this qualifier.
        this.theCommStateValue = theCommStateValue;
    }
	
    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IPublicDataCache#getCommStateValue()
     */
    @Override
    public IReasonStateValue getCommStateValue() {
        return theCommStateValue;
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache#isLynxDSP()
     */
    @Override
    public boolean isLynxDSP() {
        return theIsLynxDSP;
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache#setIsLynxDSP(boolean)
     */
    @Override
    public void setIsLynxDSP(boolean aIsLynLn) {
        // Set by the monitor client after a rebuild, then carried into later caches by the copy
        // constructor, as are the series ID and data version below.
        theIsLynxDSP = aIsLynLn;
    }
	
    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache#getMicrolinkSeriesID()
     */
    @Override
    public int getMicrolinkSeriesID() {
        return theMicrolinkSeriesID;
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache#setMicrolinkSeriesID(int)
     */
    @Override
    public void setMicrolinkSeriesID(int aMicrolinkSeriesID) {
        theMicrolinkSeriesID = aMicrolinkSeriesID;
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache#getMicrolinkSeriesDataVersion()
     */
    @Override
    public int getMicrolinkSeriesDataVersion() {
        return theMicrolinkSeriesDataVersion;
    }

    /* (non-Javadoc)
     * @see com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache#setMicrolinkSeriesDataVersion(int)
     */
    @Override
    public void setMicrolinkSeriesDataVersion(int aMicrolinkSeriesDataVersion) {
        theMicrolinkSeriesDataVersion = aMicrolinkSeriesDataVersion;
    }
}
