/*
 * Holds a read-only product version string that the constructor loads from permanent storage. It
 * falls back to a fixed default when the read throws, and serves the string through the
 * data-object getters for any object ID.
 */
package com.meldevo.m11.components.picard;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.IAllowedValues;
import com.meldevo.m11.arch.datasource.IAvailability;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;

public class ProductVersion implements  IDataObject {

	private final static String kVersionName = "VersionNum";	
	private IPermanentStorage  thePermanentStorage;
	private ComponentID   theComponentID;
	public static final String theDefaultVersion = "1.3.0.000";
	/**
	 * Static, so each new instance overwrites the value that all instances return. A stored null
	 * stays null, because only an exception selects the default.
	 */
	public static String theProductVersion;
	
    ProductVersion(IPermanentStorage storage, ComponentID cid){
        thePermanentStorage = storage;
        theComponentID = cid;
        try{
        	theProductVersion = (String)thePermanentStorage.readData(theComponentID, kVersionName);
        }
        catch(Exception e){
        	theProductVersion = theDefaultVersion;
        }
    }

    public Object getValue(ObjectId oid) throws CommunicationException {
        return theProductVersion;
    }

    public Object getValue(ObjectId oid, Object value) throws CommunicationException {
        return getValue(oid);
    }

    /**
     * Always throws, so the version cannot be written through this object.
     */
    public void setValue(ObjectId oid, Object value, SetResult result) throws InvalidValueException, CommunicationException {
        throw new InvalidValueException();
    }

    public IAvailability getAvailability(ObjectId oid) { return new Availability(true); }

    public IAllowedValues  getAllowedValues(ObjectId oid) { return null; }

    public IFormatter getFormatter(ObjectId oid) { return null; }
}
