package com.meldevo.components.MicrolinkSlave.Interfaces;

import com.meldevo.components.MicrolinkSlave.stubs.ObjectId;

/**
 * This interface serves two purposes, it can be used with any persistence layer, and
 * secondly, it is used to freeze a state of the DataCache, for any monitors.
 */
public interface IPublicDataCache extends com.meldevo.components.MicrolinkSlave.Interfaces.IDeviceIdentity {
	 
	/**
	 * Access mask values. kAccessReadWrite (3) equals kAccessReadOnly | kAccessWriteOnly (1 | 2),
	 * so the masks can be combined or tested bitwise. Since they are Integer objects, compare them
	 * with equals().
	 */
	public static final Integer kAccessReadOnly = 1;
	public static final Integer kAccessWriteOnly = 2;
	public static final Integer kAccessReadWrite = 3;


	/**
	 * @return the object that contains the collection of device params
	 */
	public IDeviceIdentity getDeviceIdentity();
	
	/**
	 * Will only return a value, if it has been changed since the last call to getIsUPSChanged
	 * @return true, if the UPS data can be queried again
	 */
	public boolean isUPSChanged();

	/**
	 * Will only return a value, if it has been changed since the last call to getIsEMUPSChanged
	 * @return true, if the EMUPS data can be queried again
	 */
	public boolean isEMUPSChanged();
	
	/**
	 * Will only return a value, if it has been changed since the last call to getIsEMUPSSubDeviceChanged
	 * @return true, if the EMUPS SubDevice list has been modified
	 */
	public boolean isEMUPSSubDeviceChanged();
	
	/**
	 * Retrieve the freezed value for this objectId
	 * @return an object of type <code>ObjectId.getObjectType()</code> 
	 * summary : depending on the access mask, either the last value from UPS, 
	 * or the last value set by the application, or the current application value 
	 */
	public Object getValue(ObjectId objectId); 
	
	/** 
	 * Convenience function, 
	 * @return the AllowedValues object for the device type from the database  
	 */
	public IAllowedValues getAllowedValues(ObjectId objectId);
	
	/**
	 * This does not return a global mask, this is specific to this cache instance, i.e. for a specific device / protocol 
	 * @return the accessMask for this objectId
	 */
	public Integer getAccessMask(ObjectId objectId);
	
	/**
	 * @return the stringFormatter for a value, can be null.
	 */
	public IFormatter getValueFormatter(ObjectId objectId);
	
}
