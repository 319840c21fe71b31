/*
 * Checked exception declared by configuration lookups such as getDate; its four constructors pass
 * any message and cause straight to Exception.
 */
package com.meldevo.util.configservice;

public class InvalidIniEntryException extends Exception
{
	private static final long serialVersionUID = -3303807248417838181L;

	public InvalidIniEntryException()
	{
		super();
	}

	public InvalidIniEntryException(String message)
	{
		super(message);
	}

	public InvalidIniEntryException(Throwable cause)
	{
		super(cause);
	}

	public InvalidIniEntryException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
