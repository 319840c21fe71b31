/*
 * Checked exception for formatting failures with an int reason code. The four constructors without
 * a reason default to kUnknownReason, and the other four store the given value as is.
 */
package com.meldevo.m11.arch;

public class FormatterException extends java.lang.Exception
{
	public static final int	kUnknownReason = 0;
	public static final int	kFormattingError = 1;

	/**
	 * Read back through getReason; only the constructors set it, and nothing in this class changes
	 * it later.
	 */
	protected int theReason;
	
		
	public FormatterException()
	{
		super();
		theReason = kUnknownReason;
	}
	
	public FormatterException(Throwable t)
	{
		super(t);
		theReason = kUnknownReason;
	}
	
	public FormatterException(String s)
	{
		super(s);
		theReason = kUnknownReason;
	}

	public FormatterException(String s, Throwable t)
	{
		super(s, t);
		theReason = kUnknownReason;
	}

	public FormatterException(String s, int reason)
	{
		super(s);
		theReason = reason;
	}

	public FormatterException(String s, int reason, Throwable t)
	{
		super(s, t);
		theReason = reason;
	}

	public FormatterException(int reason)
	{
		super();
		theReason = reason;
	}

	public FormatterException(int reason, Throwable t)
	{
		super(t);
		theReason = reason;
	}

	public int getReason()
	{
		return theReason;
	}
}
