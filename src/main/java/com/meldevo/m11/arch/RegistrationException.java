package com.meldevo.m11.arch;

/**
 * Thrown when a data source, validator, event producer or consumer can not be registered or unregistered.
 */
public class RegistrationException extends Exception
{
	/** The object to unregister was not registered. */
	public static final int kNotFound = 2;

	/**
	 * Reason code such as kNotFound. It is also part of the message, so logs show it.
	 */
	private int theReason;

	public RegistrationException(int inReason)
	{
		super("Registration failed, reason " + inReason);
		theReason = inReason;
	}

	public int getReason() { return theReason; }
}
