/*
 * Checked exception for a bad object id, with an int reason such as kBadObjectIdSpecified.
 * Constructors without a reason store kUnknownReason, and getReason returns whatever was stored.
 */
package com.meldevo.m11.arch;

public class InvalidObjectIdException extends java.lang.Exception
{
	/**
	 * Fixes the serialization version so the stream id does not come from the computed default for
	 * this class.
	 */
	private static final long serialVersionUID = -6152574532273086480L;
	public static final int kUnknownReason = 0;
	public static final int kBadObjectIdSpecified = 1;
	public static final int kObjectIdNotSupported = 2;
	public static final int kObjectIdReadOnly = 3;

	/**
	 * Set only by the constructors; any int given is stored without comparing it to the constants
	 * above.
	 */
	protected int theReason;

	public InvalidObjectIdException()
	{
		super();
		theReason = kUnknownReason;
	}

	public InvalidObjectIdException(Throwable t)
	{
		super(t);
		theReason = kUnknownReason;
	}

	public InvalidObjectIdException(String s)
	{
		super(s);
		theReason = kUnknownReason;
	}

	public InvalidObjectIdException(String s, Throwable t)
	{
		super(s, t);
		theReason = kUnknownReason;
	}

	public InvalidObjectIdException(String s, int reason)
	{
		super(s);
		theReason = reason;
	}

	public InvalidObjectIdException(String s, int reason, Throwable t)
	{
		super(s, t);
		theReason = reason;
	}

	public InvalidObjectIdException(int reason)
	{
		super();
		theReason = reason;
	}

	public InvalidObjectIdException(int reason, Throwable t)
	{
		super(t);
		theReason = reason;
	}

	public int getReason()
	{
		return theReason;
	}
}
