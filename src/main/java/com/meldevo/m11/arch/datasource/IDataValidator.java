package com.meldevo.m11.arch.datasource;

import java.util.Enumeration;

import com.meldevo.m11.arch.ObjectId;

/**
 * Checks a value before it is set.
 */
public interface IDataValidator
{
	/**
	 * Returning false rejects inValue for inOid before it is set.
	 */
	public boolean validate(ObjectId inOid, Object inValue);

	public Enumeration getValidatedOids();
}
