/*
 * Checked exception for a rejected value, with an int reason that defaults to kUnknownReason, the
 * only code this class defines, when a constructor is not given one.
 */
package com.meldevo.m11.arch;

public class InvalidValueException extends java.lang.Exception
{
	public static final int	kUnknownReason = 0;
	
	/**
	 * Returned by getReason; any int a caller passes is stored unchanged.
	 */
	protected int theReason;
		
	public InvalidValueException()
	{
		super();
		theReason = kUnknownReason;
	}
	
	public InvalidValueException(Throwable t)
	{
		super(t);
		theReason = kUnknownReason;
	}
	
	public InvalidValueException(String s)
	{
		super(s);
		theReason = kUnknownReason;
	}

	public InvalidValueException(String s, Throwable t)
	{
		super(s, t);
		theReason = kUnknownReason;
	}

	public InvalidValueException(String s, int reason)
	{
		super(s);
		theReason = reason;
	}

	public InvalidValueException(String s, int reason, Throwable t)
	{
		super(s, t);
		theReason = reason;
	}

	public InvalidValueException(int reason)
	{
		super();
		theReason = reason;
	}

	public InvalidValueException(int reason, Throwable t)
	{
		super(t);
		theReason = reason;
	}

	public int getReason()
	{
		return theReason;
	}
}
