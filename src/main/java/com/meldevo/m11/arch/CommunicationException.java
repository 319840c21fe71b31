/*
 * Checked exception carrying an int reason code next to the usual message and cause. Constructors
 * without a reason store kUnknownReason, the rest store the given int without checking it, and
 * getReason returns it.
 */
package com.meldevo.m11.arch;

public class CommunicationException extends java.lang.Exception
{
	/**
	 * Reason codes a caller may pass in; no constructor picks one of these by itself except
	 * kUnknownReason.
	 */
	public static final int	kUnknownReason = 0;
	public static final int kCommunicationsLost = 1;
	public static final int kTimeout = 2;
	public static final int kCorruptedData = 3;

	protected int	theReason;
		
	public CommunicationException()
	{
		super();
		theReason = kUnknownReason;
	}
	
	public CommunicationException(Throwable t)
	{
		super(t);
		theReason = kUnknownReason;
	}
	
	public CommunicationException(String s)
	{
		super(s);
		theReason = kUnknownReason;
	}

	public CommunicationException(String s, Throwable t)
	{
		super(s, t);
		theReason = kUnknownReason;
	}

	public CommunicationException(String s, int reason)
	{
		super(s);
		theReason = reason;
	}

	public CommunicationException(String s, int reason, Throwable t)
	{
		super(s, t);
		theReason = reason;
	}

	public CommunicationException(int reason)
	{
		super();
		theReason = reason;
	}

	public CommunicationException(int reason, Throwable t)
	{
		super(t);
		theReason = reason;
	}

	public int getReason()
	{
		return theReason;
	}
}
