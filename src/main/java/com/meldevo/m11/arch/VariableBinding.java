/*
 * Binds an ObjectId to a value. No setters exist, so a binding keeps its constructor arguments,
 * and toString renders it as "oid=value".
 */
package com.meldevo.m11.arch;

import java.io.Serializable;

/**
 * An ObjectId bound to a value, as carried by events.
 */
public class VariableBinding implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ObjectId theObjectId;
	/**
	 * Typed as Object, so serializing a binding succeeds only if this value is itself
	 * serializable.
	 */
	private Object theValue;

	public VariableBinding(ObjectId inObjectId, Object inValue)
	{
		theObjectId = inObjectId;
		theValue = inValue;
	}

	public ObjectId getObjectId() { return theObjectId; }

	public Object getValue() { return theValue; }

	public String toString() { return theObjectId + "=" + theValue; }
}
