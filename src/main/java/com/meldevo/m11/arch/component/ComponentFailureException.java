/*
 * An exception that carries an integer reason code besides the usual message and cause, so callers
 * can read the code back with getReason to tell kinds of failure apart.
 */
package com.meldevo.m11.arch.component;

/**
 * Allows a component to notify other components of unrecoverable
 * (i.e., catastrophic) failure
 */
public class ComponentFailureException extends Exception
{
	public static final int kUnknownReason = 0;
	public static final int kCommunicationsLost = 1;
	public static final int kTimeout = 2;
	
	/**
	 * Set by every constructor; any constructor without a reason argument stores kUnknownReason.
	 */
	protected int theReason;

	public ComponentFailureException()
	{
		theReason = kUnknownReason;
	}

	public ComponentFailureException(Throwable cause)
	{
		super(cause);
		theReason = kUnknownReason;
	}

	public ComponentFailureException(String message)
	{
		super(message);
		theReason = kUnknownReason;
	}

	public ComponentFailureException(String message, Throwable cause)
	{
		super(message, cause);
		theReason = kUnknownReason;
	}

	/**
	 * The reason is stored as given, with no check against the three constants above.
	 */
	public ComponentFailureException(String message, int reason)
	{
		super(message);
		theReason = reason;
	}

	public ComponentFailureException(String message, int reason, Throwable cause)
	{
		super(message, cause);
		theReason = reason;
	}

	public ComponentFailureException(int reason)
	{
		theReason = reason;
	}

	public ComponentFailureException(int reason, Throwable cause)
	{
		super(cause);
		theReason = reason;
	}
	
	public int getReason() { return theReason; }
}
