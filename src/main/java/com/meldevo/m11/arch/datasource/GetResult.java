package com.meldevo.m11.arch.datasource;

/**
 * The result of a get: a value, or an error.
 */
public class GetResult
{
	private Object theValue = null;
	/**
	 * Check hasError before trusting getValue, which may be null.
	 */
	private boolean theError = false;

	public GetResult()
	{
	}

	public void setValue(Object inValue) { theValue = inValue; }

	public Object getValue() { return theValue; }

	public void setError() { theError = true; }

	public boolean hasError() { return theError; }
}
