package com.meldevo.m11.arch.datasource;

/**
 * Whether a value is available.
 */
public interface IAvailability
{
	/**
	 * Reports whether the value can be provided right now.
	 */
	public boolean isAvailable();
}
