package com.meldevo.interfaces;

/**
 * Callback of the agent HSM when communication with a UPS is established or lost.
 */
public interface IDetectCallback
{
	/**
	 * @param model the UPS model name
	 * @param sn the UPS serial number
	 * @param isNew true if the serial number differs from the previously stored one
	 */
	public void deviceDetected(String model, String sn, boolean isNew);

	/**
	 * Reports the model and serial number of the UPS whose communication was lost.
	 */
	public void deviceCommsLost(String model, String sn);
}
