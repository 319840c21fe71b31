/*
 * Holds one boolean availability flag, set at construction and never changed; AVAILABLE and
 * UNAVAILABLE are shared instances for the two values.
 */
package com.meldevo.m11.arch.datasource;

public class Availability implements IAvailability
{
	public static final Availability AVAILABLE = new Availability(true);
	public static final Availability UNAVAILABLE = new Availability(false);
	
	private boolean theAvailableValue;
	
	public Availability(boolean inValue)
	{
		theAvailableValue = inValue;
	}

	public boolean isAvailable()
	{
		return theAvailableValue;
	}
}
