/*
 * Holds one stored value under a two-part key, a group and a name, and gives it the identity of
 * the joined "group.name" text for equality and hashing.
 */
package com.meldevo.m11.arch.storage;

/**
 *
 * Encapsulates persistent storage information for a id/object pair.
 *
 */
class StorageEntry
{
	private String theComponentId;
	private String theEntryName;
	private Object theValue;

	private static final String kIdSeparator = ".";

	public StorageEntry( String id, Object value )
	{
		// Splits at the first dot, so "a.b.c" gives group "a" and name "b.c"; an id without a dot
		// throws.
		int separatorPosition = id.indexOf( kIdSeparator );
		theComponentId = id.substring( 0, separatorPosition );
		theEntryName = id.substring( separatorPosition + 1 );
		theValue = value;
	}

	public StorageEntry( String theComponentId, String theEntryName, Object value)
	{
		this.theComponentId = theComponentId;
		this.theEntryName = theEntryName;
		theValue = value;
	}

	public String toString()
  {
		return new String( theComponentId + "." + theEntryName );
	}

	public boolean equals( Object object )
  {
		// Asks the other object whether it equals the joined key, so a String "group.name" counts
		// as equal. The hash matches that String's hash.
		return object.equals( new String( theComponentId + "." + theEntryName ) );
	}

	public int hashCode()
	{
		return (new String( theComponentId + "." + theEntryName )).hashCode();
	}

	public Object getValue()
	{
		return theValue;
	}

	public String getGroup()
	{
		return theComponentId;
	}

	public String getName()
	{
		return theEntryName;
	}
}
