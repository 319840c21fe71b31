package com.meldevo.datamodel;

/**
 * isUpToDate returns a boxed Boolean, so unboxing it directly in a condition throws if an
 * implementation returns null.
 */
public interface IAutoUpdate {
	/**
	 * Returns value to be passed into rapid exchange's initiate auto
	 * update coroutine.
	 */
	String getAutoUpdateValue();
	
	/**
	 * Returns TRUE if firmware on device is up to date (downloaded firmware
	 * version matches firmware version of the device to update).  After
	 * firmware update completes, this method will be used to detect if firmware
	 * update was successful or if it was successful but the device is now
	 * running different firmware (previous version) from the firmware version
	 * contained in the header of the device update. 
	 * @return TRUE if device firmware version matches downloaded firmware
	 * version, FALSE otherwise
	 */
	Boolean isUpToDate();
}
