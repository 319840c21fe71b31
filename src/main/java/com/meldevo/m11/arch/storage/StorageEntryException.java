/*
 * Checked exception for failures when working with storage entries.
 */
package com.meldevo.m11.arch.storage;

/**
 * Use this exception when manipulating StorageEntrys.
 *
 */
public class StorageEntryException extends Exception
{

	public StorageEntryException()
	{
	super();
	}

	public StorageEntryException( Throwable cause )
	{
	super( cause );
	}

	public StorageEntryException( String message )
	{
	super( message );
	}

	/**
	 * Keeps both a readable message and the underlying cause.
	 */
	public StorageEntryException( String message, Throwable cause )
	{
	super( message, cause );
	}
}
